package com.pelteza.registation;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelteza.app.PhoneResolver;
import com.pelteza.data.DataBaseManager;
import com.pelteza.models.AllProfessionsItem;

import java.util.ArrayList;
import java.util.List;

class ContactsProfessionsParser$1 extends AsyncTask {

	final ContactsProfessionsParser parser;
	final List items;

	ContactsProfessionsParser$1(ContactsProfessionsParser parser, List items) {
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
