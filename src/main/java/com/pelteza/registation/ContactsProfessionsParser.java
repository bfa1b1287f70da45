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

/**
 * Matches phone contact names against the keywords of all professions.
 */
public class ContactsProfessionsParser {

    private int threshold;
    private int limit;
    private HashMap<String, String[]> splitKeywords;
    private HashMap<String, Set<String>> wordSets;

    public ContactsProfessionsParser(int threshold, int limit) {
        for(SelectedProfession selectedProf : selectedProfessions) {
            selectedIds.add(selectedProf.id);
        }

        this.threshold = threshold;
        this.limit = limit;

        splitKeywords = new HashMap<>();
        wordSets = new HashMap<>();
    }

    ContactsProfessionsParser.ContactsParsingListener listener;

    HashMap<Long, ProfessionsParsingResult> results = new HashMap<>();
    List<SelectedProfession> selectedProfessions = SelectedProfession.getAll(DataBaseManager.getInstance().getDatabase());
    List<Long> selectedIds = new ArrayList<>();

    public void startParsing(List<AllProfessionsItem> items) {
        new ContactsProfessionsParser$1(this, items).execute(new Void[0]);
    }

    // Multi-word keywords are matched as substrings of the contact name, single words against
    // the name's words; a match with more words replaces an earlier, shorter one.
    final boolean matchKeywords(AllProfessionsItem term, PhoneResolver.PhoneNamePair contact, String[] keywords) {
        if (selectedIds.contains(term.id)) return false;

        for (String keyword : keywords) {
            String[] splittedKeywords = splitKeywords.get(keyword);
            if(splittedKeywords == null) {
                splittedKeywords = keyword.split(" ");
                splitKeywords.put(keyword, splittedKeywords);
            }

            int matchLevel = 0;
            boolean matched = false;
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
}
