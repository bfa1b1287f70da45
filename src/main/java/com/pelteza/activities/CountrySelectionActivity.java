/*
 * Provides a searchable list of countries, each with a display name, a dialing prefix and a
 * two-letter region code, and returns the one the user taps to the calling activity. A static
 * table, rebuilt by loadCountries and sorted by name, backs both the screen and the static lookups
 * getPhoneCode and getCountryName. The static lookups build the table only when it is still null.
 * onCreate rebuilds it every time, then narrows it to an allowed set of codes chosen from the
 * intent extras and settings. Typing in the search field filters the adapter, and a tap packs the
 * chosen country into the result intent and finishes.
 */
package com.pelteza.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelteza.R;
import com.pelteza.adapters.CountriesAdapter;
import com.pelteza.localization.TX;
import com.pelteza.models.Country;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

public class CountrySelectionActivity extends CheckMateActivity
{
    /**
     * Built once in onCreate, from either the filtered list or the whole table; the text watcher
     * and the click listener both read it afterwards, so neither may fire before onCreate has
     * assigned it.
     */
    CountriesAdapter adapter;

    /**
     * Shared by every instance and by the static lookups. It stays null until the first load, and
     * each later load replaces it with a fresh, sorted array rather than changing the old one.
     */
    public static Country[] countries = null;

    /**
     * Set only when a row is tapped, just before its fields are copied into the result intent.
     */
    Country selectedCountry;

    /**
     * Assigned in onCreate after the clear button's listener is created; that listener only reads
     * it when clicked, which is after onCreate has finished.
     */
    EditText searchField;

    /**
     * Static, so whatever value was stored last, by the constructor or by getPhoneCode, decides
     * the language for the next loadCountries call. Null makes loadCountries fall back to "en".
     */
    private static String language = null;

    /**
     * Scans the table linearly and compares region codes case-insensitively, so "us" and "US" both
     * find the same entry; an unknown code yields null. The table is built here only if it is
     * still null, so the stored language affects the names only on that first build.
     */
    public static String getPhoneCode( String countryCode, String language )
    {
        // Stored before the load check so that, when the table is still null, the load below
        // already sees this language.
        CountrySelectionActivity.language = language;
        if( countries == null )
            loadCountries( );
        // The region codes in the table are distinct, so at most one entry can match. Shared
        // prefixes such as "+1" do not matter, because the search is by code, not by prefix.
        for( Country country : countries )
        {
            if( country.countryCode.equalsIgnoreCase( countryCode ) )
                return country.phoneCode;
        }
        return null;
    }

    /**
     * Works like getPhoneCode but returns the entry's display name. It does not set the language,
     * so a first load from here uses whatever value was stored before, or "en" if none was.
     */
    public static String getCountryName( String countryCode )
    {
        if( countries == null )
            loadCountries( );
        for( Country country : countries )
        {
            if( country.countryCode.equalsIgnoreCase( countryCode ) )
                return country.name;
        }
        // Reached when no entry has the given code, including when countryCode is null, because
        // equalsIgnoreCase returns false for a null argument.
        return null;
    }

    /**
     * Runs when the activity object is created. It stores the inherited language code in the
     * static field, so the loadCountries call in onCreate builds with it.
     */
    public CountrySelectionActivity( )
    {
        super( );
        language = getLanguageCode( );
    }

    /**
     * Always builds a new array and assigns it to the shared field, even if one already exists.
     * The stored language is used as the first argument of every Locale built here.
     */
    public static void loadCountries( )
    {
        // Country names are displayed in the current language
        if( language == null )
            language = "en";

        // Each entry is built from the name that Locale.getDisplayCountry gives for the region
        // code, the dialing prefix as a string with a leading plus, and the region code itself.
        // The table's own order does not matter to callers, because the sort below reorders it by
        // name.
        countries = new Country[] { new Country( new Locale( language, "AF" ).getDisplayCountry( ), "+93", "AF" ),
                                    new Country( new Locale( language, "AX" ).getDisplayCountry( ), "+35818", "AX" ),
                                    new Country( new Locale( language, "AL" ).getDisplayCountry( ), "+355", "AL" ),
                                    new Country( new Locale( language, "DZ" ).getDisplayCountry( ), "+213", "DZ" ),
                                    new Country( new Locale( language, "AS" ).getDisplayCountry( ), "+1684", "AS" ),
                                    new Country( new Locale( language, "AD" ).getDisplayCountry( ), "+376", "AD" ),
                                    new Country( new Locale( language, "AO" ).getDisplayCountry( ), "+244", "AO" ),
                                    new Country( new Locale( language, "AI" ).getDisplayCountry( ), "+1264", "AI" ),
                                    new Country( new Locale( language, "AG" ).getDisplayCountry( ), "+1268", "AG" ),
                                    new Country( new Locale( language, "AR" ).getDisplayCountry( ), "+54", "AR" ),
                                    new Country( new Locale( language, "AM" ).getDisplayCountry( ), "+374", "AM" ),
                                    new Country( new Locale( language, "AW" ).getDisplayCountry( ), "+297", "AW" ),
                                    new Country( new Locale( language, "AU" ).getDisplayCountry( ), "+61", "AU" ),
                                    new Country( new Locale( language, "AT" ).getDisplayCountry( ), "+43", "AT" ),
                                    new Country( new Locale( language, "AZ" ).getDisplayCountry( ), "+994", "AZ" ),
                                    new Country( new Locale( language, "BS" ).getDisplayCountry( ), "+1242", "BS" ),
                                    new Country( new Locale( language, "BH" ).getDisplayCountry( ), "+973", "BH" ),
                                    new Country( new Locale( language, "BD" ).getDisplayCountry( ), "+880", "BD" ),
                                    new Country( new Locale( language, "BB" ).getDisplayCountry( ), "+1246", "BB" ),
                                    new Country( new Locale( language, "BY" ).getDisplayCountry( ), "+375", "BY" ),
                                    new Country( new Locale( language, "BE" ).getDisplayCountry( ), "+32", "BE" ),
                                    new Country( new Locale( language, "BZ" ).getDisplayCountry( ), "+501", "BZ" ),
                                    new Country( new Locale( language, "BJ" ).getDisplayCountry( ), "+229", "BJ" ),
                                    new Country( new Locale( language, "BM" ).getDisplayCountry( ), "+1441", "BM" ),
                                    new Country( new Locale( language, "BT" ).getDisplayCountry( ), "+975", "BT" ),
                                    new Country( new Locale( language, "BA" ).getDisplayCountry( ), "+387", "BA" ),
                                    new Country( new Locale( language, "BW" ).getDisplayCountry( ), "+267", "BW" ),
                                    new Country( new Locale( language, "BR" ).getDisplayCountry( ), "+55", "BR" ),
                                    new Country( new Locale( language, "IO" ).getDisplayCountry( ), "+246", "IO" ),
                                    new Country( new Locale( language, "BN" ).getDisplayCountry( ), "+673", "BN" ),
                                    new Country( new Locale( language, "BG" ).getDisplayCountry( ), "+359", "BG" ),
                                    new Country( new Locale( language, "BF" ).getDisplayCountry( ), "+226", "BF" ),
                                    new Country( new Locale( language, "BI" ).getDisplayCountry( ), "+257", "BI" ),
                                    new Country( new Locale( language, "KH" ).getDisplayCountry( ), "+855", "KH" ),
                                    new Country( new Locale( language, "CM" ).getDisplayCountry( ), "+237", "CM" ),
                                    new Country( new Locale( language, "CA" ).getDisplayCountry( ), "+1", "CA" ),
                                    new Country( new Locale( language, "CV" ).getDisplayCountry( ), "+238", "CV" ),
                                    new Country( new Locale( language, "KY" ).getDisplayCountry( ), "+1345", "KY" ),
                                    new Country( new Locale( language, "CF" ).getDisplayCountry( ), "+236", "CF" ),
                                    new Country( new Locale( language, "TD" ).getDisplayCountry( ), "+235", "TD" ),
                                    new Country( new Locale( language, "CL" ).getDisplayCountry( ), "+56", "CL" ),
                                    new Country( new Locale( language, "CN" ).getDisplayCountry( ), "+86", "CN" ),
                                    new Country( new Locale( language, "CX" ).getDisplayCountry( ), "+61", "CX" ),
                                    new Country( new Locale( language, "CC" ).getDisplayCountry( ), "+61", "CC" ),
                                    new Country( new Locale( language, "CO" ).getDisplayCountry( ), "+57", "CO" ),
                                    new Country( new Locale( language, "KM" ).getDisplayCountry( ), "+269", "KM" ),
                                    new Country( new Locale( language, "CG" ).getDisplayCountry( ), "+242", "CG" ),
                                    new Country( new Locale( language, "CK" ).getDisplayCountry( ), "+682", "CK" ),
                                    new Country( new Locale( language, "CR" ).getDisplayCountry( ), "+506", "CR" ),
                                    new Country( new Locale( language, "CI" ).getDisplayCountry( ), "+225", "CI" ),
                                    new Country( new Locale( language, "HR" ).getDisplayCountry( ), "+385", "HR" ),
                                    new Country( new Locale( language, "CU" ).getDisplayCountry( ), "+53", "CU" ),
                                    new Country( new Locale( language, "CW" ).getDisplayCountry( ), "+5999", "CW" ),
                                    new Country( new Locale( language, "CY" ).getDisplayCountry( ), "+357", "CY" ),
                                    new Country( new Locale( language, "CZ" ).getDisplayCountry( ), "+420", "CZ" ),
                                    new Country( new Locale( language, "DK" ).getDisplayCountry( ), "+45", "DK" ),
                                    new Country( new Locale( language, "DJ" ).getDisplayCountry( ), "+253", "DJ" ),
                                    new Country( new Locale( language, "DM" ).getDisplayCountry( ), "+1767", "DM" ),
                                    new Country( new Locale( language, "DO" ).getDisplayCountry( ), "+1809", "DO" ),
                                    new Country( new Locale( language, "EC" ).getDisplayCountry( ), "+593", "EC" ),
                                    new Country( new Locale( language, "EG" ).getDisplayCountry( ), "+20", "EG" ),
                                    new Country( new Locale( language, "SV" ).getDisplayCountry( ), "+503", "SV" ),
                                    new Country( new Locale( language, "GQ" ).getDisplayCountry( ), "+240", "GQ" ),
                                    new Country( new Locale( language, "ER" ).getDisplayCountry( ), "+291", "ER" ),
                                    new Country( new Locale( language, "EE" ).getDisplayCountry( ), "+372", "EE" ),
                                    new Country( new Locale( language, "ET" ).getDisplayCountry( ), "+251", "ET" ),
                                    new Country( new Locale( language, "FO" ).getDisplayCountry( ), "+298", "FO" ),
                                    new Country( new Locale( language, "FJ" ).getDisplayCountry( ), "+679", "FJ" ),
                                    new Country( new Locale( language, "FI" ).getDisplayCountry( ), "+358", "FI" ),
                                    new Country( new Locale( language, "FR" ).getDisplayCountry( ), "+33", "FR" ),
                                    new Country( new Locale( language, "GF" ).getDisplayCountry( ), "+594", "GF" ),
                                    new Country( new Locale( language, "PF" ).getDisplayCountry( ), "+689", "PF" ),
                                    new Country( new Locale( language, "GA" ).getDisplayCountry( ), "+241", "GA" ),
                                    new Country( new Locale( language, "GM" ).getDisplayCountry( ), "+220", "GM" ),
                                    new Country( new Locale( language, "GE" ).getDisplayCountry( ), "+995", "GE" ),
                                    new Country( new Locale( language, "DE" ).getDisplayCountry( ), "+49", "DE" ),
                                    new Country( new Locale( language, "GH" ).getDisplayCountry( ), "+233", "GH" ),
                                    new Country( new Locale( language, "GI" ).getDisplayCountry( ), "+350", "GI" ),
                                    new Country( new Locale( language, "GR" ).getDisplayCountry( ), "+30", "GR" ),
                                    new Country( new Locale( language, "GL" ).getDisplayCountry( ), "+299", "GL" ),
                                    new Country( new Locale( language, "GD" ).getDisplayCountry( ), "+1473", "GD" ),
                                    new Country( new Locale( language, "GP" ).getDisplayCountry( ), "+590", "GP" ),
                                    new Country( new Locale( language, "GU" ).getDisplayCountry( ), "+1671", "GU" ),
                                    new Country( new Locale( language, "GT" ).getDisplayCountry( ), "+502", "GT" ),
                                    new Country( new Locale( language, "GG" ).getDisplayCountry( ), "+44", "GG" ),
                                    new Country( new Locale( language, "GN" ).getDisplayCountry( ), "+224", "GN" ),
                                    new Country( new Locale( language, "GW" ).getDisplayCountry( ), "+245", "GW" ),
                                    new Country( new Locale( language, "GY" ).getDisplayCountry( ), "+592", "GY" ),
                                    new Country( new Locale( language, "HT" ).getDisplayCountry( ), "+509", "HT" ),
                                    new Country( new Locale( language, "HN" ).getDisplayCountry( ), "+504", "HN" ),
                                    new Country( new Locale( language, "HK" ).getDisplayCountry( ), "+852", "HK" ),
                                    new Country( new Locale( language, "HU" ).getDisplayCountry( ), "+36", "HU" ),
                                    new Country( new Locale( language, "IS" ).getDisplayCountry( ), "+354", "IS" ),
                                    new Country( new Locale( language, "IN" ).getDisplayCountry( ), "+91", "IN" ),
                                    new Country( new Locale( language, "ID" ).getDisplayCountry( ), "+62", "ID" ),
                                    new Country( new Locale( language, "IQ" ).getDisplayCountry( ), "+964", "IQ" ),
                                    new Country( new Locale( language, "IE" ).getDisplayCountry( ), "+353", "IE" ),
                                    new Country( new Locale( language, "IM" ).getDisplayCountry( ), "+44", "IM" ),
                                    new Country( new Locale( language, "IL" ).getDisplayCountry( ), "+972", "IL" ),
                                    new Country( new Locale( language, "IT" ).getDisplayCountry( ), "+39", "IT" ),
                                    new Country( new Locale( language, "JM" ).getDisplayCountry( ), "+1876", "JM" ),
                                    new Country( new Locale( language, "JP" ).getDisplayCountry( ), "+81", "JP" ),
                                    new Country( new Locale( language, "JE" ).getDisplayCountry( ), "+44", "JE" ),
                                    new Country( new Locale( language, "JO" ).getDisplayCountry( ), "+962", "JO" ),
                                    new Country( new Locale( language, "KZ" ).getDisplayCountry( ), "+7", "KZ" ),
                                    new Country( new Locale( language, "KE" ).getDisplayCountry( ), "+254", "KE" ),
                                    new Country( new Locale( language, "KI" ).getDisplayCountry( ), "+686", "KI" ),
                                    new Country( new Locale( language, "KW" ).getDisplayCountry( ), "+965", "KW" ),
                                    new Country( new Locale( language, "KG" ).getDisplayCountry( ), "+996", "KG" ),
                                    new Country( new Locale( language, "LV" ).getDisplayCountry( ), "+371", "LV" ),
                                    new Country( new Locale( language, "LB" ).getDisplayCountry( ), "+961", "LB" ),
                                    new Country( new Locale( language, "LS" ).getDisplayCountry( ), "+266", "LS" ),
                                    new Country( new Locale( language, "LR" ).getDisplayCountry( ), "+231", "LR" ),
                                    new Country( new Locale( language, "LY" ).getDisplayCountry( ), "+218", "LY" ),
                                    new Country( new Locale( language, "LI" ).getDisplayCountry( ), "+423", "LI" ),
                                    new Country( new Locale( language, "LT" ).getDisplayCountry( ), "+370", "LT" ),
                                    new Country( new Locale( language, "LU" ).getDisplayCountry( ), "+352", "LU" ),
                                    new Country( new Locale( language, "MG" ).getDisplayCountry( ), "+261", "MG" ),
                                    new Country( new Locale( language, "MW" ).getDisplayCountry( ), "+265", "MW" ),
                                    new Country( new Locale( language, "MY" ).getDisplayCountry( ), "+60", "MY" ),
                                    new Country( new Locale( language, "MV" ).getDisplayCountry( ), "+960", "MV" ),
                                    new Country( new Locale( language, "ML" ).getDisplayCountry( ), "+223", "ML" ),
                                    new Country( new Locale( language, "MT" ).getDisplayCountry( ), "+356", "MT" ),
                                    new Country( new Locale( language, "MH" ).getDisplayCountry( ), "+692", "MH" ),
                                    new Country( new Locale( language, "MQ" ).getDisplayCountry( ), "+596", "MQ" ),
                                    new Country( new Locale( language, "MR" ).getDisplayCountry( ), "+222", "MR" ),
                                    new Country( new Locale( language, "MU" ).getDisplayCountry( ), "+230", "MU" ),
                                    new Country( new Locale( language, "YT" ).getDisplayCountry( ), "+262", "YT" ),
                                    new Country( new Locale( language, "MX" ).getDisplayCountry( ), "+52", "MX" ),
                                    new Country( new Locale( language, "FM" ).getDisplayCountry( ), "+691", "FM" ),
                                    new Country( new Locale( language, "MC" ).getDisplayCountry( ), "+377", "MC" ),
                                    new Country( new Locale( language, "MN" ).getDisplayCountry( ), "+976", "MN" ),
                                    new Country( new Locale( language, "ME" ).getDisplayCountry( ), "+382", "ME" ),
                                    new Country( new Locale( language, "MS" ).getDisplayCountry( ), "+1664", "MS" ),
                                    new Country( new Locale( language, "MA" ).getDisplayCountry( ), "+212", "MA" ),
                                    new Country( new Locale( language, "MZ" ).getDisplayCountry( ), "+258", "MZ" ),
                                    new Country( new Locale( language, "NA" ).getDisplayCountry( ), "+264", "NA" ),
                                    new Country( new Locale( language, "NR" ).getDisplayCountry( ), "+674", "NR" ),
                                    new Country( new Locale( language, "NP" ).getDisplayCountry( ), "+977", "NP" ),
                                    new Country( new Locale( language, "NL" ).getDisplayCountry( ), "+31", "NL" ),
                                    new Country( new Locale( language, "NC" ).getDisplayCountry( ), "+687", "NC" ),
                                    new Country( new Locale( language, "NZ" ).getDisplayCountry( ), "+64", "NZ" ),
                                    new Country( new Locale( language, "NI" ).getDisplayCountry( ), "+505", "NI" ),
                                    new Country( new Locale( language, "NE" ).getDisplayCountry( ), "+227", "NE" ),
                                    new Country( new Locale( language, "NG" ).getDisplayCountry( ), "+234", "NG" ),
                                    new Country( new Locale( language, "NU" ).getDisplayCountry( ), "+683", "NU" ),
                                    new Country( new Locale( language, "NF" ).getDisplayCountry( ), "+672", "NF" ),
                                    new Country( new Locale( language, "MP" ).getDisplayCountry( ), "+1670", "MP" ),
                                    new Country( new Locale( language, "NO" ).getDisplayCountry( ), "+47", "NO" ),
                                    new Country( new Locale( language, "OM" ).getDisplayCountry( ), "+968", "OM" ),
                                    new Country( new Locale( language, "PK" ).getDisplayCountry( ), "+92", "PK" ),
                                    new Country( new Locale( language, "PW" ).getDisplayCountry( ), "+680", "PW" ),
                                    new Country( new Locale( language, "PA" ).getDisplayCountry( ), "+507", "PA" ),
                                    new Country( new Locale( language, "PG" ).getDisplayCountry( ), "+675", "PG" ),
                                    new Country( new Locale( language, "PY" ).getDisplayCountry( ), "+595", "PY" ),
                                    new Country( new Locale( language, "PE" ).getDisplayCountry( ), "+51", "PE" ),
                                    new Country( new Locale( language, "PH" ).getDisplayCountry( ), "+63", "PH" ),
                                    new Country( new Locale( language, "PL" ).getDisplayCountry( ), "+48", "PL" ),
                                    new Country( new Locale( language, "PT" ).getDisplayCountry( ), "+351", "PT" ),
                                    new Country( new Locale( language, "PR" ).getDisplayCountry( ), "+1787", "PR" ),
                                    new Country( new Locale( language, "QA" ).getDisplayCountry( ), "+974", "QA" ),
                                    new Country( new Locale( language, "RE" ).getDisplayCountry( ), "+262", "RE" ),
                                    new Country( new Locale( language, "RO" ).getDisplayCountry( ), "+40", "RO" ),
                                    new Country( new Locale( language, "RU" ).getDisplayCountry( ), "+7", "RU" ),
                                    new Country( new Locale( language, "RW" ).getDisplayCountry( ), "+250", "RW" ),
                                    new Country( new Locale( language, "BL" ).getDisplayCountry( ), "+590", "BL" ),
                                    new Country( new Locale( language, "KN" ).getDisplayCountry( ), "+1869", "KN" ),
                                    new Country( new Locale( language, "LC" ).getDisplayCountry( ), "+1758", "LC" ),
                                    new Country( new Locale( language, "PM" ).getDisplayCountry( ), "+508", "PM" ),
                                    new Country( new Locale( language, "VC" ).getDisplayCountry( ), "+1784", "VC" ),
                                    new Country( new Locale( language, "WS" ).getDisplayCountry( ), "+685", "WS" ),
                                    new Country( new Locale( language, "SM" ).getDisplayCountry( ), "+378", "SM" ),
                                    new Country( new Locale( language, "SA" ).getDisplayCountry( ), "+966", "SA" ),
                                    new Country( new Locale( language, "SN" ).getDisplayCountry( ), "+221", "SN" ),
                                    new Country( new Locale( language, "RS" ).getDisplayCountry( ), "+381", "RS" ),
                                    new Country( new Locale( language, "SC" ).getDisplayCountry( ), "+248", "SC" ),
                                    new Country( new Locale( language, "SL" ).getDisplayCountry( ), "+232", "SL" ),
                                    new Country( new Locale( language, "SG" ).getDisplayCountry( ), "+65", "SG" ),
                                    new Country( new Locale( language, "SK" ).getDisplayCountry( ), "+421", "SK" ),
                                    new Country( new Locale( language, "SI" ).getDisplayCountry( ), "+386", "SI" ),
                                    new Country( new Locale( language, "SB" ).getDisplayCountry( ), "+677", "SB" ),
                                    new Country( new Locale( language, "SO" ).getDisplayCountry( ), "+252", "SO" ),
                                    new Country( new Locale( language, "ZA" ).getDisplayCountry( ), "+27", "ZA" ),
                                    new Country( new Locale( language, "GS" ).getDisplayCountry( ), "+500", "GS" ),
                                    new Country( new Locale( language, "SS" ).getDisplayCountry( ), "+211", "SS" ),
                                    new Country( new Locale( language, "ES" ).getDisplayCountry( ), "+34", "ES" ),
                                    new Country( new Locale( language, "LK" ).getDisplayCountry( ), "+94", "LK" ),
                                    new Country( new Locale( language, "SD" ).getDisplayCountry( ), "+249", "SD" ),
                                    new Country( new Locale( language, "SR" ).getDisplayCountry( ), "+597", "SR" ),
                                    new Country( new Locale( language, "SZ" ).getDisplayCountry( ), "+268", "SZ" ),
                                    new Country( new Locale( language, "SE" ).getDisplayCountry( ), "+46", "SE" ),
                                    new Country( new Locale( language, "CH" ).getDisplayCountry( ), "+41", "CH" ),
                                    new Country( new Locale( language, "TJ" ).getDisplayCountry( ), "+992", "TJ" ),
                                    new Country( new Locale( language, "TH" ).getDisplayCountry( ), "+66", "TH" ),
                                    new Country( new Locale( language, "TG" ).getDisplayCountry( ), "+228", "TG" ),
                                    new Country( new Locale( language, "TK" ).getDisplayCountry( ), "+690", "TK" ),
                                    new Country( new Locale( language, "TO" ).getDisplayCountry( ), "+676", "TO" ),
                                    new Country( new Locale( language, "TT" ).getDisplayCountry( ), "+1868", "TT" ),
                                    new Country( new Locale( language, "TN" ).getDisplayCountry( ), "+216", "TN" ),
                                    new Country( new Locale( language, "TR" ).getDisplayCountry( ), "+90", "TR" ),
                                    new Country( new Locale( language, "TM" ).getDisplayCountry( ), "+993", "TM" ),
                                    new Country( new Locale( language, "TC" ).getDisplayCountry( ), "+1649", "TC" ),
                                    new Country( new Locale( language, "TV" ).getDisplayCountry( ), "+688", "TV" ),
                                    new Country( new Locale( language, "UG" ).getDisplayCountry( ), "+256", "UG" ),
                                    new Country( new Locale( language, "UA" ).getDisplayCountry( ), "+380", "UA" ),
                                    new Country( new Locale( language, "AE" ).getDisplayCountry( ), "+971", "AE" ),
                                    new Country( new Locale( language, "GB" ).getDisplayCountry( ), "+44", "GB" ),
                                    new Country( new Locale( language, "US" ).getDisplayCountry( ), "+1", "US" ),
                                    new Country( new Locale( language, "UY" ).getDisplayCountry( ), "+598", "UY" ),
                                    new Country( new Locale( language, "UZ" ).getDisplayCountry( ), "+998", "UZ" ),
                                    new Country( new Locale( language, "VU" ).getDisplayCountry( ), "+678", "VU" ),
                                    new Country( new Locale( language, "WF" ).getDisplayCountry( ), "+681", "WF" ),
                                    new Country( new Locale( language, "YE" ).getDisplayCountry( ), "+967", "YE" ),
                                    new Country( new Locale( language, "ZM" ).getDisplayCountry( ), "+260", "ZM" ),
                                    new Country( new Locale( language, "ZW" ).getDisplayCountry( ), "+263", "ZW" ) };

        // Sorts the freshly built array in place before it is published to onCreate or to the
        // lookups, so every consumer sees it ordered by name. Arrays.sort on objects is stable, so
        // names that compare equal keep their table order.
        Arrays.sort( countries, new Comparator<Country>( ) {
            @Override
            public int compare( Country lhs,
                                Country rhs )
            {
                // Delegates to compareNames, so the ordering rule lives in one place.
                return compareNames( lhs, rhs );
            }

            public int compareNames( Country lhs,
                                     Country rhs )
            {
                // compareToIgnoreCase folds case character by character: "alpha" and "Alpha"
                // compare as equal (0), and "Beta" sorts after "alpha" because 'b' follows 'a'.
                // This makes the result independent of capitalisation.
                return lhs.name.compareToIgnoreCase( rhs.name );
            }
        } );
    }

    /**
     * Builds the screen: toolbar, search field, and a list adapter over either all countries or an
     * allowed subset. It then preselects a code and wires the row taps to return a result.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // Must run before any view lookup or layout work, as the platform requires of every
        // Activity subclass.
        super.onCreate( savedInstanceState );
        TX.setActivityLayout( this, R.layout.activity_country_selection, getLanguageCode( ) );

        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        setupToolbar( toolbar );

        // The support action bar can be null, so the title and up arrow are set only when one is
        // present.
        if( getSupportActionBar( ) != null )
        {
            getSupportActionBar( ).setTitle( TX.getString( R.string.country_title ) );
            getSupportActionBar( ).setDisplayHomeAsUpEnabled( true );
        }

        // Declared final so that the anonymous text watcher below can capture it and toggle its
        // visibility.
        final ImageView clearButton = (ImageView) findViewById( R.id.clear_button );
        clearButton.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v )
            {
                // Clearing the text also fires onTextChanged, which resets the filter to the empty
                // string and hides this button. One tap therefore restores the full list and
                // removes the button.
                searchField.setText( "" );
            }
        } );

        searchField = (EditText) findViewById( R.id.search_edit );
        searchField.addTextChangedListener( new TextWatcher( ) {
            @Override
            public void beforeTextChanged( CharSequence s,
                                           int start,
                                           int count,
                                           int after )
            {}

            @Override
            public void onTextChanged( CharSequence s,
                                       int start,
                                       int before,
                                       int count )
            {
                // Android's Filter.filter runs its work off the UI thread and publishes the
                // results later, so the list can update shortly after the text changes rather than
                // at once.
                adapter.getFilter( ).filter( s );

                // Keeps the clear button visible exactly while the field holds text. For example,
                // typing "F" shows it, and deleting that "F" hides it again.
                if( s.length( ) == 0 )
                    clearButton.setVisibility( View.INVISIBLE );
                else
                    clearButton.setVisibility( View.VISIBLE );
            }

            @Override
            public void afterTextChanged( Editable s )
            {}
        } );

        ListView listView = (ListView) findViewById( R.id.countries_list );

        // Collects the countries whose code appears in the allowed set. It is used only when such
        // a set applies.
        List<Country> filteredCounties = new ArrayList<Country>( );
        // Null here means no restriction: the adapter then gets the whole table.
        Set<String> countryList = null;
        String selectedCode = null;
        // When the intent has no extras, both flags keep these false defaults, which selects the
        // registration-country branch below.
        boolean isSelectingCity = false;
        boolean shouldShowMenu = false;

        Bundle extras = getIntent( ).getExtras( );
        if( extras != null )
        {
            // Bundle.getString with a default returns the settings country when the key is absent
            // or its value is null. The result can still be null if settings returns null, which
            // is handled at setSelectedCode.
            selectedCode = extras.getString( "selected_code", getApp( ).getSettings( ).getCountry( ) );
            // getBoolean returns false when the key is absent, so a caller has to set it
            // explicitly to reach the city branch.
            isSelectingCity = extras.getBoolean( "is_selecting_city" );
            shouldShowMenu = extras.getBoolean( "all_countries" );
        }
        else
        {
            // Without extras, the preselected code comes straight from settings.
            selectedCode = getApp( ).getSettings( ).getCountry( );
        }

        // City selection with "all_countries" set leaves the set null, so every country is listed.
        // City selection without it limits the list to the allowed cloud countries.
        if( isSelectingCity )
        {
            if( !shouldShowMenu )
                countryList = getApp( ).getSettings( ).getAllowedCloudCountries( );
        }
        else if( !"release".equals( "prodTests" ) )
        {
            // Outside city selection, the list is narrowed to the allowed registration countries
            // from settings.
            countryList = getApp( ).getSettings( ).getAllowedRegCountries( );
        }

        // Rebuilds the shared table with the language stored by the constructor. Any lookup that
        // loaded the table earlier with another language is replaced here.
        loadCountries( );

        // Any non-null set, even an empty one, takes this branch, so an empty set leads to an
        // empty list rather than the full one.
        if( countryList != null )
        {
            // The outer loop runs over the sorted table, so the filtered list keeps alphabetical
            // order whatever order the set yields. Codes in the set that are not in the table are
            // silently skipped. For example, the set {"us", "FR"} adds both entries, matched
            // case-insensitively, in name order.
            for( Country country : countries )
            {
                for( String code : countryList )
                {
                    if( code.equalsIgnoreCase( country.countryCode ) )
                    {
                        filteredCounties.add( country );
                    }
                }
            }
            adapter = new CountriesAdapter( this, filteredCounties );
        }
        else
        {
            // Arrays.asList gives a fixed-size view backed by the current array, not a copy. A
            // later loadCountries assigns a new array to the field, so this view keeps pointing at
            // the old one.
            List<Country> countryTempList = Arrays.asList( countries );
            adapter = new CountriesAdapter( this, countryTempList );
        }

        // Falls back to the region of the device's configured locale when neither the extras nor
        // settings gave a code. For example, a null settings country on a device set to de_DE
        // preselects "DE".
        adapter.setSelectedCode( selectedCode != null ? selectedCode : getResources( ).getConfiguration( ).locale.getCountry( ) );

        // Attaching the adapter before the next call ensures the list has rows to scroll to.
        listView.setAdapter( adapter );
        // Scrolls the list so that the row for the preselected code, at the position the adapter
        // reports, is shown.
        listView.setSelection( adapter.getSelectedPosition( ) );

        // The listener is given this activity so that it can read the adapter and set the result.
        listView.setOnItemClickListener( new CountryClickListener( this ) );
    }

    /**
     * Closes the screen without setting a result, so the caller receives the default
     * Activity.RESULT_CANCELED with no data.
     */
    @Override
    public void onBackPressed( )
    {
        finish( );
        // overridePendingTransition must follow finish immediately to replace the default exit
        // animation; here the outgoing screen uses the hyper_space_out animation while the screen
        // below does not animate.
        overridePendingTransition( R.anim.no_animation,
                                   R.anim.hyper_space_out );
    }

    /**
     * A static nested class holds the activity explicitly instead of capturing it implicitly. It
     * turns a tap into a result intent and finishes the activity.
     */
    static class CountryClickListener implements AdapterView.OnItemClickListener {
        final CountrySelectionActivity activity;

        CountryClickListener(CountrySelectionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // pos is a row index in the list view, which draws its rows from the adapter, so the
            // country is resolved through the adapter rather than from the static array, whose
            // order and length differ once a set or a search has filtered the list.
            activity.selectedCountry = activity.adapter.getCountry(pos);
            Intent data = new Intent();
            // The caller reads these three extras under the keys "name", "phoneCode" and
            // "countryCode". Renaming a key here breaks any reader that still uses the old key.
            data.putExtra("name", activity.selectedCountry.name);
            data.putExtra("phoneCode", activity.selectedCountry.phoneCode);
            data.putExtra("countryCode", activity.selectedCountry.countryCode);
            // The result must be set before finish for the caller to receive RESULT_OK together
            // with this data.
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
