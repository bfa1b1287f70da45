/*
 * Lists the professions a user has selected, each row with its icon, keyword, and either a linked
 * contact name or an add-contact prompt. Added professions and updateContacts re-sort the list
 * with SelectedProfessionsComparator and refresh the views, while removals keep the existing
 * order. A CRC32 over the sorted list, taken at construction, lets hasChanged report whether the
 * content differs since then. Rows whose ids were passed to select are drawn selected. Tapping the
 * options icon or long-pressing a row hands that profession to the OnOptionsListener.
 */
package com.pelteza.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.comparators.SelectedProfessionsComparator;
import com.pelteza.data.ProfessionsStorage;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.localization.TX;
import com.pelteza.models.Category;
import com.pelteza.models.SelectedProfession;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;

public class SelectedProfsAdapter extends ArrayAdapter
{
    /**
     * Called both for the row's options icon and for a long press on the row; both pass the
     * profession bound to that row.
     */
    public interface OnOptionsListener
    {
        public void onOptionSelected(SelectedProfession profession);
    }
    //----------------------------------------------------------------------------------------

	private List<SelectedProfession> professions;
	/**
	 * Icon URIs keyed by image id, looked up in getView with profession.imgId. A missing key falls
	 * back to a bundled drawable.
	 */
	private LongSparseArray<Uri> photoUris;
	private LayoutInflater inflater;
	/**
	 * Maps category id to title. It is filled once in init from ProfessionsStorage, so categories
	 * loaded later are not added.
	 */
	private HashMap<Long, String> categoryTitles;
	/**
	 * CRC32 of the list as it was at construction. It stays 0 when the initial list is empty or
	 * null.
	 */
	private long initialHash;
	/**
	 * Ids of rows drawn as selected. Holding ids rather than positions lets the mark follow a row
	 * through re-sorting.
	 */
	private HashSet<Long> selectedIds = new HashSet<>();

	OnOptionsListener listener;
	//--------------------------------------------------------------------------------------------------------------------------------
	
	protected static class ViewHolder
	{
		protected ImageView iconView;
		protected SimpleDraweeView imageView;
		protected TextView keywordView;
		protected TextView contactNameView;
		protected TextView addContactView;
        protected View divider;
	}
	//----------------------------------------------------------------------------------------
	
	public SelectedProfsAdapter(Context context, List<SelectedProfession> professions, final @NonNull OnOptionsListener listener)
	{
		// Both constructors pass the row layout to ArrayAdapter but keep the data in their own
		// list, which the overridden getCount and getItem read.
		super(context, R.layout.row_selected_prof);
		init(context, professions, listener);
	}
	//----------------------------------------------------------------------------------------
	
	public SelectedProfsAdapter(Context context, OnOptionsListener listener)
	{
		super(context, R.layout.row_selected_prof);

		init(context, new ArrayList<SelectedProfession>(), listener);
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	
	private void init(Context context, List<SelectedProfession> professions, final @NonNull OnOptionsListener listener)
	{
		// The caller's list is held, not copied, so sorting and edits made here change it too.
		this.professions = professions;
		this.listener = listener;

		inflater = LayoutInflater.from(context);
		photoUris = ResourcesStorage.getCircleLowIcons();
		categoryTitles = new HashMap<>();
        if(professions != null && professions.size() > 0)
        {
            // Computing the checksum also sorts the given list in place.
            this.initialHash = computeChecksum(professions);
        }

		List<Category> categories = ProfessionsStorage.getCategories();
		
		if(categories != null && categories.size() > 0)
		{
			for(Category category: categories)
			{
				this.categoryTitles.put(category.id, category.title);
			}
		}
	}
	//----------------------------------------------------------------------------------------------

	private long computeChecksum(List<SelectedProfession> professions)
	{
		long counter;
		CRC32 crc32;

		// Sorting first makes the checksum independent of insertion order, so adding A then B
		// gives the same value as B then A. As a side effect it reorders the adapter's list
		// without notifying the views.
		Collections.sort(professions, new SelectedProfessionsComparator());

		String joinedString = "", string;
		crc32 = new CRC32();

		for(SelectedProfession profession: professions)
		{
			// Only what toString includes feeds the checksum, so a change to a field it leaves out
			// does not alter the value. getBytes uses the platform default charset.
			string = profession.toString();
			joinedString += string;
			crc32.update(string.getBytes());
		}

		counter = crc32.getValue();
		return counter;
	}
    //----------------------------------------------------------------------------------------------

    public boolean hasChanged()
    {
        boolean result;
        long currentHash;

        // Compares against initialHash. An adapter that started empty has initialHash 0, and CRC32
        // over no bytes is also 0, so an empty list still reads as unchanged.
        currentHash = computeChecksum(this.professions);
        result = (this.initialHash != currentHash);

        return result;
    }
    //--------------------------------------------------------------------------------------------------------------------------------

	@Override
	public int getCount()
	{
		return professions.size();
	}
	//----------------------------------------------------------------------------------------
	
	@Override
	public Object getItem(int position)
	{
		return getProfession(position);
	}
	//----------------------------------------------------------------------------------------
	
	public SelectedProfession getProfession(int position)
	{
		// Throws IndexOutOfBoundsException for a position outside the list.
		return professions.get(position);		
	}
	//----------------------------------------------------------------------------------------------
	
    @Override
    public boolean isEnabled(int position)
    {
    	return true;    	
    }
    //----------------------------------------------------------------------------------------
    
	@Override
	public long getItemId(int pos)
	{
		// Ids are positions, so they change whenever the list is re-sorted and do not identify a
		// profession.
		return pos;
	}
	//----------------------------------------------------------------------------------------
	
	/**
	 * Add an array of matched professions.
	 * Stops and returns false at the first profession that is already present.
	 */
	public boolean addProfessions(List<SelectedProfession> matchedProfessions)
	{
		// The inner scan also sees professions added earlier in this call, so a duplicate inside
		// the input stops it too. Example: with A present, adding B, A, C adds B, stops at A and
		// returns false without adding C. The list is still sorted and refreshed.
		for(SelectedProfession matchedProfession: matchedProfessions)
		{
			for (SelectedProfession existingProfession : this.professions)
			{
				if(matchedProfession.id == existingProfession.id)
				{
					Collections.sort(this.professions, new SelectedProfessionsComparator());
					notifyDataSetChanged();
					return false;
				}
			}
			
			this.professions.add(matchedProfession);
		}
		
		Collections.sort(this.professions, new SelectedProfessionsComparator());
		notifyDataSetChanged();		
		return true;
	}
	//----------------------------------------------------------------------------------------------
	
    public void updateContacts(List<SelectedProfession> matchedProfessions)
    {
        // When several matched entries share an id, the last one's contact fields win. Professions
        // with no match keep their own.
        for(SelectedProfession existingProfession: this.professions)
        {
            for (SelectedProfession matchedProfession: matchedProfessions)
            {
                if(existingProfession.id == matchedProfession.id)
                {
                    existingProfession.contactName = matchedProfession.contactName;
                    existingProfession.contactNumber = matchedProfession.contactNumber;
                }
            }
              
        }
            
        // Re-sorts after the contact change, then refreshes the rows.
        Collections.sort(this.professions, new SelectedProfessionsComparator());
        notifyDataSetChanged();     
    }
    
    //----------------------------------------------------------------------------------------------

	/**
	 * Remove an array of professions.
	 */
	public void removeProfessions(List<SelectedProfession> matchedProfessions)
	{
		// Removes through the iterator, which is how entries can be deleted during this traversal
		// without ConcurrentModificationException. Removal keeps the sorted order, so no re-sort
		// follows.
		Iterator<SelectedProfession> selectedProfIt= this.professions.iterator();
		
		while(selectedProfIt.hasNext())
		{
			SelectedProfession existingProfession = selectedProfIt.next();
			
			for (SelectedProfession matchedProfession: matchedProfessions)
			{
				if(existingProfession.id == matchedProfession.id)
				{
					selectedProfIt.remove();
					break;
				}
			}
		}
		
		notifyDataSetChanged();
	}
	//----------------------------------------------------------------------------------------------
	
	public boolean addProfession(SelectedProfession profession)
	{
		// Returns false on a duplicate id before touching the list, so no refresh happens in that
		// case.
		for (SelectedProfession existingProfession : this.professions)
		{
			if(existingProfession.id == profession.id)
			{
				return false;
			}
		}
		
		this.professions.add(profession);
		
		Collections.sort(this.professions, new SelectedProfessionsComparator());
		notifyDataSetChanged();
		
		return true;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	
	public List<SelectedProfession> getProfessionsByField(long fieldId)
	{
		// Returns a new list in the current sorted order, holding the same objects the adapter
		// holds.
		List<SelectedProfession> result = new ArrayList<>();
		SelectedProfession selectedProfession;
		
		for(int i=0; i<this.professions.size(); i++)
		{
			selectedProfession = this.professions.get(i); 
			if(selectedProfession.fieldId == fieldId)
			{
				result.add(selectedProfession);
			}
		}
		
		return result;
	}
	//----------------------------------------------------------------------------------------------
	
	public List<SelectedProfession> getProfessions()
	{
		// This is the live list: changes made through it skip both notifyDataSetChanged and the
		// sort.
		return this.professions;
	}
	//--------------------------------------------------------------------------------------------------------------------------------
	
	public boolean removeProfession(long profId)
	{
		boolean found = false;
		
		for(SelectedProfession profession: this.professions)
		{
			if(profession.id == profId)
			{
				found = true;
				// Breaking right after the removal keeps the for-each from calling next on a
				// modified list, which would throw ConcurrentModificationException. Only the first
				// match is removed.
				this.professions.remove(profession);
				notifyDataSetChanged();
				break;
			}
		}
	
		return found;
	}
	//----------------------------------------------------------------------------------------------------------------------------------
	
	public boolean clearContact(long profId)
	{
		boolean found = false;
		
		// Only the first profession with that id is changed. A false result means nothing was
		// touched and no refresh was sent.
		for(SelectedProfession profession: this.professions)
		{
			if(profession.id == profId)
			{
				found = true;
				profession.contactName = null;
				profession.contactNumber = null;
				notifyDataSetChanged();				
				break;
			}
		}
	
		return found;
	}
	//----------------------------------------------------------------------------------------------------------------------------------
	
	public boolean setContact(long profId, String contactName, String contactNumber)
	{
		// Works like clearContact but stores the given values. A null or empty name makes the row
		// show the add-contact prompt.
		boolean found = false;
		
		for(SelectedProfession profession: this.professions)
		{
			if(profession.id == profId)
			{
				found = true;
				profession.contactName = contactName;
				profession.contactNumber = contactNumber;
				notifyDataSetChanged();				
				break;
			}
		}
	
		return found;
	}
	//----------------------------------------------------------------------------------------------------------------------------------
	
	/** Marks a profession's row as selected (highlighted) until clearSelection. */
	public void select(long profId)
	{
		// Several ids can be selected at once. The refresh makes getView apply setSelected to the
		// matching rows.
		selectedIds.add(profId);
		notifyDataSetChanged();
	}
	//----------------------------------------------------------------------------------------

	public void clearSelection()
	{
		selectedIds.clear();
		notifyDataSetChanged();
	}
	//----------------------------------------------------------------------------------------

	public void sortProfessions()
	{
		// Re-applies the comparator, for example after a caller has edited the list returned by
		// getProfessions.
		Collections.sort(this.professions, new SelectedProfessionsComparator());
		notifyDataSetChanged();		
	}
	//----------------------------------------------------------------------------------------
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		View view = convertView;
	
		// Child views are inflated and cached only for a new row; recycled rows reuse the holder
		// stored in the tag. The add-contact label is set once, here.
		if(view == null)
		{
			view = this.inflater.inflate(R.layout.row_selected_prof, parent, false);
			
			holder = new ViewHolder();
			holder.iconView = (ImageView)view.findViewById(R.id.optionsView);			
			holder.contactNameView = (TextView)view.findViewById(R.id.contactView);
			holder.keywordView = (TextView)view.findViewById(R.id.nameView);
			holder.imageView = (SimpleDraweeView)view.findViewById(R.id.avatarView);			
			holder.divider = view.findViewById(R.id.dividerView);
			holder.addContactView = (TextView)view.findViewById(R.id.addContactView);
			holder.addContactView.setText(TX.getString(R.string.addContact));
			
			view.setTag(holder);
		}
		
		holder = (ViewHolder)view.getTag();

		final SelectedProfession profession = this.professions.get(position);
		// Selection is set on every bind because a recycled row may have been selected for another
		// profession.
		view.setSelected(selectedIds.contains(profession.id));

		// Listeners are replaced on each bind so a recycled row reports the profession now at this
		// position.
		holder.iconView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onOptionSelected(profession);
			}
		});

		view.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				listener.onOptionSelected(profession);
				// Returning false marks the long press as not consumed.
				return false;
			}
		});

		// Exactly one of the contact name or the add-contact prompt is visible at a time.
		if(!TextUtils.isEmpty(profession.contactName))
		{
			holder.contactNameView.setVisibility(View.VISIBLE);
			holder.contactNameView.setText(profession.contactName);
			holder.addContactView.setVisibility(View.GONE);
		}
		else
		{
			holder.contactNameView.setVisibility(View.GONE);
			holder.addContactView.setVisibility(View.VISIBLE);
		}

		holder.keywordView.setText(profession.keyword);

		Uri imageUri = photoUris.get(profession.imgId);
		if(imageUri != null)
		{
			holder.imageView.setImageURI(imageUri);
		}
		else
		{
			holder.imageView.setImageResource(R.drawable.anon_prof_icon_med);
		}

		// Hides the divider under the last row only.
		holder.divider.setVisibility(position == this.professions.size() - 1 ? View.GONE : View.VISIBLE);
		// The typeface is applied again on every bind.
		CheckMateApp.getInstance().applyTypeface(holder.keywordView, 3);
		return view;
	}
}
