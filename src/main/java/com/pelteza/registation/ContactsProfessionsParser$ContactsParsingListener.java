package com.pelteza.registation;

import com.pelteza.models.ProfessionsParsingResult;
import com.pelteza.models.SelectedProfession;

import java.util.List;

public interface ContactsProfessionsParser$ContactsParsingListener {

	void onParsed(List<Long> longs, List<ProfessionsParsingResult> professionsParsingResults, List<SelectedProfession> selectedProfessions);
}
