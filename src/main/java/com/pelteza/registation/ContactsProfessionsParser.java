/*
 * Finds which profession each phone contact's name points to by matching each profession's
 * comma-separated keywords against contact names on a background thread. startParsing hands the
 * profession list to ParseContactsTask. Its worker step imports phone contacts, reads them back
 * from the database and calls matchKeywords for each profession and contact pair. Matches collect
 * in results, selectedIds and selectedProfessions; the last two start from the professions already
 * saved in the database. Once the scan ends, onPostExecute passes all three to the listener.
 */
package com.pelteza.registation;

import android.util.Log;

import com.pelteza.app.PhoneResolver;
import com.pelteza.data.DataBaseManager;
import com.pelteza.models.AllProfessionsItem;
import com.pelteza.models.ProfessionsParsingResult;
import com.pelteza.models.SelectedProfession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * Matches phone contact names against the keywords of all professions.
 */
public class ContactsProfessionsParser {

    private int threshold;
    private int limit;
    /**
     * Cache of each keyword split on spaces, so a keyword is split once per parser rather than
     * once per contact.
     */
    private HashMap<String, String[]> splitKeywords;
    /**
     * Cache of each contact name's space-separated words, keyed by the full name and kept for the
     * parser's lifetime.
     */
    private HashMap<String, Set<String>> wordSets;

    public ContactsProfessionsParser(int threshold, int limit) {
        // Field initializers run before this body, so selectedProfessions is already loaded here;
        // copying its ids makes matchKeywords skip professions the user already has.
        for(SelectedProfession selectedProf : selectedProfessions) {
            selectedIds.add(selectedProf.id);
        }

        this.threshold = threshold;
        this.limit = limit;

        splitKeywords = new HashMap<>();
        wordSets = new HashMap<>();
    }

    ContactsProfessionsParser.ContactsParsingListener listener;

    /**
     * Best match per profession id; its score is the number of words in the keyword that matched.
     */
    HashMap<Long, ProfessionsParsingResult> results = new HashMap<>();
    List<SelectedProfession> selectedProfessions = SelectedProfession.getAll(DataBaseManager.getInstance().getDatabase());
    /**
     * Profession ids to skip. It starts with the stored selections and grows with each first
     * match, so once a profession matches one contact, later contacts no longer touch it.
     */
    List<Long> selectedIds = new ArrayList<>();

    public void startParsing(List<AllProfessionsItem> items) {
        new ParseContactsTask(this, items).execute(new Void[0]);
    }

    // Multi-word keywords are matched as substrings of the contact name, single words against
    // the name's words; a match with more words replaces an earlier, shorter one.
    final boolean matchKeywords(AllProfessionsItem term, PhoneResolver.PhoneNamePair contact, String[] keywords) {
        // Covers professions stored earlier and those matched on a previous contact; within this
        // call every keyword is still checked, so a longer keyword later in the array can upgrade
        // a shorter one's match.
        if (selectedIds.contains(term.id)) return false;

        for (String keyword : keywords) {
            String[] splittedKeywords = splitKeywords.get(keyword);
            if(splittedKeywords == null) {
                splittedKeywords = keyword.split(" ");
                splitKeywords.put(keyword, splittedKeywords);
            }

            int matchLevel = 0;
            boolean matched = false;
            // Example: "pipe fitter" has two words, so it matches "John pipe fitter" as a
            // substring with level 2, while "plumber" must equal a whole word of the name and
            // scores 1.
            if(splittedKeywords.length > 1) {
                matched = contact.name.contains(keyword);
                matchLevel = splittedKeywords.length;
            } else {
                Set<String> wordSet = wordSets.get(contact.name);
                if(wordSet == null) {
                    wordSet = new HashSet<>(Arrays.asList(contact.name.split(" ")));
                    wordSets.put(contact.name, wordSet);
                }

                matchLevel = 1;
                matched = wordSet.contains(keyword);
            }

            if (matched) {

                ProfessionsParsingResult prevResult = results.get(term.id);
                if(prevResult != null) {
                    // Only a strictly higher score replaces the stored result, so an equal score
                    // keeps the first match; the profession's entry in selectedProfessions is
                    // overwritten in place, keeping one entry per id.
                    if(matchLevel > prevResult.score) {
                        logMessage("Found profession " + term.keyword + " with keyword " + keyword + " in " + contact.name);
                        results.put(term.id, new ProfessionsParsingResult(term.id, keyword, contact.validPhone, matchLevel));
                        for (int i = 0; i < selectedProfessions.size(); i++) {
                            if (Long.valueOf(term.id).equals(selectedProfessions.get(i).id)) {
                                selectedProfessions.set(i, SelectedProfession.create(term, contact.validPhone, contact.name));
                                break;
                            }
                        }
                    }
                } else {
                    logMessage("Found profession " + term.keyword + " with keyword " + keyword + " in " + contact.name);
                    results.put(term.id, new ProfessionsParsingResult(term.id, keyword, contact.validPhone, matchLevel));
                    selectedIds.add(term.id);
                    selectedProfessions.add(SelectedProfession.create(term, contact.validPhone, contact.name));
                }
            }
        }

        // Always false, so the caller never stops early and every contact is scanned for every
        // profession.
        return false;
    }

    private void logMessage(String message) {
        Log.e("ProfessionsParser", message);
    }

    public void setListener(ContactsProfessionsParser.ContactsParsingListener listener) {
        this.listener = listener;
    }

    public interface ContactsParsingListener {

    	void onParsed(List<Long> longs, List<ProfessionsParsingResult> professionsParsingResults, List<SelectedProfession> selectedProfessions);
    }

    /**
     * Raw AsyncTask: doInBackground and onPostExecute only cast and forward to the typed methods
     * below.
     */
    static class ParseContactsTask extends AsyncTask {

    	final ContactsProfessionsParser parser;
    	final List items;

    	ParseContactsTask(ContactsProfessionsParser parser, List items) {
    		this.parser = parser;
    		this.items = items;
    	}

    	@SuppressWarnings("unchecked")
    	protected Integer resolveContacts(Void... params) {
    		System.currentTimeMillis();
    		new PhoneResolver().importPhoneContacts();
    		List<PhoneResolver.PhoneNamePair> contacts = PhoneResolver.getPhoneNamePairs(DataBaseManager.getInstance().getDatabase());
    		if(contacts != null) {
    			for (AllProfessionsItem term : (List<AllProfessionsItem>) items) {
    				if (TextUtils.isEmpty(term.regEx)) continue;

    				// Example: "plumber, pipe fitter" becomes "plumber,pipe fitter" and splits
    				// into two keywords; a regEx of only commas splits into an empty array and is
    				// skipped.
    				String[] keywords = term.regEx.replace(", ", ",").split(",");
    				if (keywords.length == 0) continue;

    				for (PhoneResolver.PhoneNamePair contact : contacts) {
    					if (parser.matchKeywords(term, contact, keywords)) {
    						return 1;
    					}
    				}
    			}
    		}

    		return 1;
    	}

    	protected void deliverResult(Integer result) {
    		if(parser.listener != null) {
    			// Runs on the main thread after the scan; the listener gets the parser's own id
    			// and profession lists plus a new list built from the result values.
    			parser.listener.onParsed(parser.selectedIds, new ArrayList<>(parser.results.values()), parser.selectedProfessions);
    		}
    	}

    	@Override
    	protected Object doInBackground(Object[] params) {
    		return resolveContacts((Void[]) params);
    	}

    	@Override
    	protected void onPostExecute(Object result) {
    		deliverResult((Integer) result);
    	}
    }
}
