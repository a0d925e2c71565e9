/*
 * Shows a fixed table of 232 pairs of short strings in a list and hands the tapped pair back to
 * the activity that started this one. onCreate sets up the toolbar, looks up the ListView, then
 * calls getCountryCodes, which fills coupleArray and attaches countryCodeAdapter to the list. The
 * click listener reads the row at the tapped position from that same array. It puts the row's two
 * strings into the result Intent as "countryShortName" and "countryCode", sets RESULT_OK and
 * finishes. The list position is used directly as the array index, so the adapter's rows and
 * coupleArray must stay in the same order.
 */
package com.dorvetia.dorvetia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Meant to be started for a result. A pick returns RESULT_OK with two string extras. The Up button
 * finishes without calling setResult, so the caller then receives Activity.RESULT_CANCELED and no
 * data.
 */
public class CountryCodeActivity extends AppCompatActivity {
    DorvetiaApplication myApp;
    /**
     * Each slot holds a two-element row: index 0 is returned as countryShortName and index 1 as
     * countryCode. The length of 232 must match the rows getCountryCodes writes (indices 0 to
     * 231). A row written past 231 throws ArrayIndexOutOfBoundsException. A slot that is never
     * filled stays null, and coupleArray[position][0] on it throws NullPointerException.
     */
    String[][] coupleArray = new String[232][];
    ListView listview;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home item is handled here, and returning true marks it consumed.
        // Every other item falls through to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // finish() without setResult leaves the default canceled result, so the caller can
                // tell backing out apart from a real pick.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The order of steps matters. setContentView must come before any findViewById, and
     * setSupportActionBar before getSupportActionBar, which would otherwise return null and make
     * the two setDisplay calls throw. The ListView lookup must come before getCountryCodes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        // This cast only succeeds while the manifest's application class is DorvetiaApplication.
        // Otherwise it throws ClassCastException.
        myApp = (DorvetiaApplication)getApplicationContext();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Select Country Code");
        setSupportActionBar(toolbar);
        // Shows the Up arrow in the toolbar; a tap on it reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listview = (ListView) findViewById(R.id.listview);

        // Must run after listview is assigned on the line above, because getCountryCodes calls
        // setAdapter on it.
        getCountryCodes();

        // Registered after the adapter is set. position is the tapped row's index and goes
        // straight into coupleArray. Example: tapping the third row (position 2) reads {"ae",
        // "971"}, so the result carries "ae" and "971".
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Element 0 becomes countryShortName and element 1 becomes countryCode. Both stay
                // strings, so a value such as "1" reaches the caller as text, not as a number.
                String countryShortName = coupleArray[position][0];
                String countryCode = coupleArray[position][1];


                Log.d("countryCode", "countryCode");

                // The Intent has no target and only carries the result. The caller must read back
                // the keys "countryShortName" and "countryCode" from the Intent it receives in
                // onActivityResult.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("countryShortName",countryShortName);
                returnIntent.putExtra("countryCode",countryCode);
                // setResult comes before finish() so the result is in place when the activity
                // closes.
                setResult(Activity.RESULT_OK,returnIntent);
                finish();

            }
        });

    }

    /**
     * Fills all 232 rows of coupleArray and binds them to the list. Rows run in ascending
     * alphabetical order of their first string. The index on each line is also the list position
     * the click listener reads, so inserting an entry means renumbering every later index and
     * raising the array length by one. Calling this again overwrites the same rows and sets a
     * fresh adapter, so repeated calls still leave a single copy of the table.
     */
    public void getCountryCodes() {

        // Each row is a new two-element array literal. Neither string is checked, so both appear
        // in the list and in the result exactly as written here.
        coupleArray[0] = new String[] { "ac", "247"};
        coupleArray[1] = new String[] { "ad", "376"};
        coupleArray[2] = new String[] { "ae", "971"};
        coupleArray[3] = new String[] { "af", "93"};
        // The second string is not unique: "1" appears in many rows (ag, ai, as, bb and more). A
        // returned countryCode alone cannot be mapped back to one row; only the pair identifies
        // the choice.
        coupleArray[4] = new String[] { "ag", "1"};
        coupleArray[5] = new String[] { "ai", "1"};
        coupleArray[6] = new String[] { "al", "355"};
        coupleArray[7] = new String[] { "am", "374"};
        coupleArray[8] = new String[] { "an", "599"};
        coupleArray[9] = new String[] { "ao", "244"};
        coupleArray[10] = new String[] { "aq", "672"};
        coupleArray[11] = new String[] { "ar", "54"};
        coupleArray[12] = new String[] { "as", "1"};
        coupleArray[13] = new String[] { "at", "43"};
        coupleArray[14] = new String[] { "au", "61"};
        coupleArray[15] = new String[] { "aw", "297"};
        coupleArray[16] = new String[] { "az", "994"};
        coupleArray[17] = new String[] { "ba", "387"};
        coupleArray[18] = new String[] { "bb", "1"};
        coupleArray[19] = new String[] { "bd", "880"};
        coupleArray[20] = new String[] { "be", "32"};
        coupleArray[21] = new String[] { "bf", "226"};
        coupleArray[22] = new String[] { "bg", "359"};
        coupleArray[23] = new String[] { "bh", "973"};
        coupleArray[24] = new String[] { "bi", "257"};
        coupleArray[25] = new String[] { "bj", "229"};
        coupleArray[26] = new String[] { "bm", "1"};
        coupleArray[27] = new String[] { "bn", "673"};
        coupleArray[28] = new String[] { "bo", "591"};
        coupleArray[29] = new String[] { "br", "55"};
        coupleArray[30] = new String[] { "bs", "1"};
        coupleArray[31] = new String[] { "bt", "975"};
        coupleArray[32] = new String[] { "bw", "267"};
        coupleArray[33] = new String[] { "by", "375"};
        coupleArray[34] = new String[] { "bz", "501"};
        coupleArray[35] = new String[] { "ca", "1"};
        coupleArray[36] = new String[] { "cd", "243"};
        coupleArray[37] = new String[] { "cf", "236"};
        coupleArray[38] = new String[] { "cg", "242"};
        coupleArray[39] = new String[] { "ch", "41"};
        coupleArray[40] = new String[] { "ci", "225"};
        coupleArray[41] = new String[] { "ck", "682"};
        coupleArray[42] = new String[] { "cl", "56"};
        coupleArray[43] = new String[] { "cm", "237"};
        coupleArray[44] = new String[] { "cn", "86"};
        coupleArray[45] = new String[] { "co", "57"};
        coupleArray[46] = new String[] { "cr", "506"};
        coupleArray[47] = new String[] { "cu", "53"};
        coupleArray[48] = new String[] { "cv", "238"};
        coupleArray[49] = new String[] { "cy", "357"};
        coupleArray[50] = new String[] { "cz", "420"};
        coupleArray[51] = new String[] { "de", "49"};
        coupleArray[52] = new String[] { "dj", "253"};
        coupleArray[53] = new String[] { "dk", "45"};
        coupleArray[54] = new String[] { "dm", "1"};
        coupleArray[55] = new String[] { "do", "1"};
        coupleArray[56] = new String[] { "dz", "213"};
        coupleArray[57] = new String[] { "ec", "593"};
        coupleArray[58] = new String[] { "ee", "372"};
        coupleArray[59] = new String[] { "eg", "20"};
        coupleArray[60] = new String[] { "er", "291"};
        coupleArray[61] = new String[] { "es", "34"};
        coupleArray[62] = new String[] { "et", "251"};
        coupleArray[63] = new String[] { "fi", "358"};
        coupleArray[64] = new String[] { "fj", "679"};
        coupleArray[65] = new String[] { "fk", "500"};
        coupleArray[66] = new String[] { "fm", "691"};
        coupleArray[67] = new String[] { "fo", "298"};
        coupleArray[68] = new String[] { "fr", "33"};
        coupleArray[69] = new String[] { "ga", "241"};
        coupleArray[70] = new String[] { "gb", "44"};
        coupleArray[71] = new String[] { "gd", "1"};
        coupleArray[72] = new String[] { "ge", "995"};
        coupleArray[73] = new String[] { "gf", "594"};
        coupleArray[74] = new String[] { "gh", "233"};
        coupleArray[75] = new String[] { "gi", "350"};
        coupleArray[76] = new String[] { "gl", "299"};
        coupleArray[77] = new String[] { "gm", "220"};
        coupleArray[78] = new String[] { "gn", "224"};
        coupleArray[79] = new String[] { "gp", "590"};
        coupleArray[80] = new String[] { "gq", "240"};
        coupleArray[81] = new String[] { "gr", "30"};
        coupleArray[82] = new String[] { "gt", "502"};
        coupleArray[83] = new String[] { "gu", "1"};
        coupleArray[84] = new String[] { "gw", "245"};
        coupleArray[85] = new String[] { "gy", "592"};
        coupleArray[86] = new String[] { "hk", "852"};
        coupleArray[87] = new String[] { "hn", "504"};
        coupleArray[88] = new String[] { "hr", "385"};
        coupleArray[89] = new String[] { "ht", "509"};
        coupleArray[90] = new String[] { "hu", "36"};
        coupleArray[91] = new String[] { "id", "62"};
        coupleArray[92] = new String[] { "ie", "353"};
        coupleArray[93] = new String[] { "il", "972"};
        coupleArray[94] = new String[] { "in", "91"};
        coupleArray[95] = new String[] { "io", "246"};
        coupleArray[96] = new String[] { "iq", "964"};
        coupleArray[97] = new String[] { "ir", "98"};
        coupleArray[98] = new String[] { "is", "354"};
        coupleArray[99] = new String[] { "it", "39"};
        coupleArray[100] = new String[] { "ja", "81"};
        coupleArray[101] = new String[] { "jm", "1"};
        coupleArray[102] = new String[] { "jo", "962"};
        coupleArray[103] = new String[] { "jp", "81"};
        coupleArray[104] = new String[] { "ke", "254"};
        coupleArray[105] = new String[] { "kg", "996"};
        coupleArray[106] = new String[] { "kh", "855"};
        coupleArray[107] = new String[] { "ki", "686"};
        coupleArray[108] = new String[] { "km", "269"};
        coupleArray[109] = new String[] { "kn", "1"};
        coupleArray[110] = new String[] { "kp", "850"};
        coupleArray[111] = new String[] { "kr", "82"};
        coupleArray[112] = new String[] { "kw", "965"};
        coupleArray[113] = new String[] { "ky", "1"};
        // "7" is shared by kz here and ru at index 177, and "44" is shared by gb at index 70 and
        // uk at index 214.
        coupleArray[114] = new String[] { "kz", "7"};
        coupleArray[115] = new String[] { "la", "856"};
        coupleArray[116] = new String[] { "lb", "961"};
        coupleArray[117] = new String[] { "lc", "1"};
        coupleArray[118] = new String[] { "li", "423"};
        coupleArray[119] = new String[] { "lk", "94"};
        coupleArray[120] = new String[] { "lr", "231"};
        coupleArray[121] = new String[] { "ls", "266"};
        coupleArray[122] = new String[] { "lt", "370"};
        coupleArray[123] = new String[] { "lu", "352"};
        coupleArray[124] = new String[] { "lv", "371"};
        coupleArray[125] = new String[] { "ly", "218"};
        coupleArray[126] = new String[] { "ma", "212"};
        coupleArray[127] = new String[] { "mc", "377"};
        coupleArray[128] = new String[] { "md", "373"};
        coupleArray[129] = new String[] { "me", "382"};
        coupleArray[130] = new String[] { "mg", "261"};
        coupleArray[131] = new String[] { "mh", "692"};
        coupleArray[132] = new String[] { "mk", "389"};
        coupleArray[133] = new String[] { "ml", "223"};
        coupleArray[134] = new String[] { "mm", "95"};
        coupleArray[135] = new String[] { "mn", "976"};
        coupleArray[136] = new String[] { "mo", "853"};
        coupleArray[137] = new String[] { "mp", "1"};
        coupleArray[138] = new String[] { "mq", "596"};
        coupleArray[139] = new String[] { "mr", "222"};
        coupleArray[140] = new String[] { "ms", "1"};
        coupleArray[141] = new String[] { "mt", "356"};
        coupleArray[142] = new String[] { "mu", "230"};
        coupleArray[143] = new String[] { "mv", "960"};
        coupleArray[144] = new String[] { "mw", "265"};
        coupleArray[145] = new String[] { "mx", "52"};
        coupleArray[146] = new String[] { "my", "60"};
        coupleArray[147] = new String[] { "mz", "258"};
        coupleArray[148] = new String[] { "na", "264"};
        coupleArray[149] = new String[] { "nc", "687"};
        coupleArray[150] = new String[] { "ne", "227"};
        coupleArray[151] = new String[] { "ng", "234"};
        coupleArray[152] = new String[] { "ni", "505"};
        coupleArray[153] = new String[] { "nl", "31"};
        coupleArray[154] = new String[] { "no", "47"};
        coupleArray[155] = new String[] { "np", "977"};
        coupleArray[156] = new String[] { "nr", "674"};
        coupleArray[157] = new String[] { "nu", "683"};
        coupleArray[158] = new String[] { "nz", "64"};
        coupleArray[159] = new String[] { "om", "968"};
        coupleArray[160] = new String[] { "pa", "507"};
        coupleArray[161] = new String[] { "pe", "51"};
        coupleArray[162] = new String[] { "pf", "689"};
        coupleArray[163] = new String[] { "pg", "675"};
        coupleArray[164] = new String[] { "ph", "63"};
        coupleArray[165] = new String[] { "pk", "92"};
        coupleArray[166] = new String[] { "pl", "48"};
        coupleArray[167] = new String[] { "pm", "508"};
        coupleArray[168] = new String[] { "pr", "1"};
        coupleArray[169] = new String[] { "ps", "970"};
        coupleArray[170] = new String[] { "pt", "351"};
        coupleArray[171] = new String[] { "pw", "680"};
        coupleArray[172] = new String[] { "py", "595"};
        coupleArray[173] = new String[] { "qa", "974"};
        coupleArray[174] = new String[] { "re", "262"};
        coupleArray[175] = new String[] { "ro", "40"};
        coupleArray[176] = new String[] { "rs", "381"};
        coupleArray[177] = new String[] { "ru", "7"};
        coupleArray[178] = new String[] { "rw", "250"};
        coupleArray[179] = new String[] { "sa", "966"};
        coupleArray[180] = new String[] { "sb", "677"};
        coupleArray[181] = new String[] { "sc", "248"};
        coupleArray[182] = new String[] { "sd", "249"};
        coupleArray[183] = new String[] { "se", "46"};
        coupleArray[184] = new String[] { "sg", "65"};
        coupleArray[185] = new String[] { "sh", "290"};
        coupleArray[186] = new String[] { "si", "386"};
        coupleArray[187] = new String[] { "sk", "421"};
        coupleArray[188] = new String[] { "sl", "232"};
        coupleArray[189] = new String[] { "sm", "378"};
        coupleArray[190] = new String[] { "sn", "221"};
        coupleArray[191] = new String[] { "so", "252"};
        coupleArray[192] = new String[] { "sr", "597"};
        coupleArray[193] = new String[] { "st", "239"};
        coupleArray[194] = new String[] { "sv", "503"};
        coupleArray[195] = new String[] { "sx", "1"};
        coupleArray[196] = new String[] { "sy", "963"};
        coupleArray[197] = new String[] { "sz", "268"};
        coupleArray[198] = new String[] { "tc", "1"};
        coupleArray[199] = new String[] { "td", "235"};
        coupleArray[200] = new String[] { "tg", "228"};
        coupleArray[201] = new String[] { "th", "66"};
        coupleArray[202] = new String[] { "tj", "992"};
        coupleArray[203] = new String[] { "tk", "690"};
        coupleArray[204] = new String[] { "tm", "993"};
        coupleArray[205] = new String[] { "tn", "216"};
        coupleArray[206] = new String[] { "to", "676"};
        coupleArray[207] = new String[] { "tr", "90"};
        coupleArray[208] = new String[] { "tt", "1"};
        coupleArray[209] = new String[] { "tv", "688"};
        coupleArray[210] = new String[] { "tw", "886"};
        coupleArray[211] = new String[] { "tz", "255"};
        coupleArray[212] = new String[] { "ua", "380"};
        coupleArray[213] = new String[] { "ug", "256"};
        coupleArray[214] = new String[] { "uk", "44"};
        coupleArray[215] = new String[] { "us", "1"};
        coupleArray[216] = new String[] { "uy", "598"};
        coupleArray[217] = new String[] { "uz", "998"};
        coupleArray[218] = new String[] { "va", "379"};
        coupleArray[219] = new String[] { "vc", "1"};
        coupleArray[220] = new String[] { "ve", "58"};
        coupleArray[221] = new String[] { "vg", "1"};
        coupleArray[222] = new String[] { "vi", "1"};
        coupleArray[223] = new String[] { "vn", "84"};
        coupleArray[224] = new String[] { "vu", "678"};
        coupleArray[225] = new String[] { "wf", "681"};
        coupleArray[226] = new String[] { "ws", "685"};
        coupleArray[227] = new String[] { "xt", "800"};
        coupleArray[228] = new String[] { "ye", "967"};
        coupleArray[229] = new String[] { "za", "27"};
        coupleArray[230] = new String[] { "zm", "260"};
        // Index 231 is the last slot of the 232-element array, so any further row needs a larger
        // array.
        coupleArray[231] = new String[] { "zw", "263"};

        // Setting the adapter replaces any adapter already on this ListView. The activity is
        // passed as the adapter's context.
        listview.setAdapter(new countryCodeAdapter(this, coupleArray));
        // invalidate() only requests a redraw of the ListView; the rows themselves come from the
        // adapter set above.
        listview.invalidate();

    }
}
