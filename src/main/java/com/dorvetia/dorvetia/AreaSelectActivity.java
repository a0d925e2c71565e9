/*
 * Lists the enabled areas for the city pending in DorvetiaApplication and writes the tapped area
 * back there. The query starts in onCreate and fills the list asynchronously. The click listener
 * is attached right after, which works because rows only exist once the callback sets the adapter.
 * Leaving by Up or by cancelling the loading dialog sets no RESULT_OK, so AddressEditActivity
 * keeps its previous labels.
 */
package com.dorvetia.dorvetia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * Lists the enabled areas for the pending country and city. Tapping one stores it in
 * DorvetiaApplication and returns RESULT_OK with an empty intent.
 */
public class AreaSelectActivity extends AppCompatActivity {
DorvetiaApplication myApp;
ListView listview;
final Context context = this;
/**
 * The same list handed to the adapter, so a row position indexes it directly.
 */
List<ParseObject> areasListData;
private ProgressDialog progressDialog;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_address, menu);
        return true;
    }
@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_select);
    myApp = (DorvetiaApplication)getApplicationContext();

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle("Select Area");
    setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    listview = (ListView) findViewById(R.id.listview);

    getAreas();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Only the area changes; the country and city stay as AddressEditActivity left
                // them.
                myApp.setGlobalNewAddressArea(areasListData.get(position));

                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();

            }


        });
    }



    public void getAreas(){

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Area");
        // Areas must match the pending country and the pending city object and be enabled. They
        // are sorted A to Z by areaNameEn and capped at 9999 rows. AddressEditActivity opens this
        // screen only once a city is set.
        query.whereEqualTo("country", myApp.getGlobalNewAddressCountry());
        query.whereEqualTo("isEnabled", true);
        query.whereEqualTo("cityObj", myApp.getGlobalNewAddressCity());
        query.orderByAscending("areaNameEn");
        query.setLimit(9999);

        progressDialog = ProgressDialog.show(AreaSelectActivity.this, "", "Loading Areas", true);
        progressDialog.setCancelable(true);
        // Cancelling the dialog stops the query and leaves with no result.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                query.cancel();
                AreaSelectActivity.this.finish();
            }
        });

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> areaList, ParseException e) {
                Context context = getApplicationContext();
                CharSequence text;
                int duration = Toast.LENGTH_SHORT;
                if (e == null) {
                    // The toast follows the count: 0 gives the no-areas message, 1 gives "One area
                    // found", and 12 gives "12 areas". On error only the message is shown and no
                    // adapter is set.
                    if (areaList.size() == 0){
                        text = "We couldn't find available areas in selected city";
                    }else if (areaList.size() == 1){
                        text = "One area found";
                    }else{
                        text = areaList.size() + " areas";
                    }

                    areasListData = areaList;
                    // objects were retrieved
                    Log.d("area", "Retrieved " + areaList.size() + " areas");
                    listview.setAdapter(new areaSelectAdapter(AreaSelectActivity.this, areasListData));

                    listview.invalidate();


                } else {
                    Log.d("area", "Error: " + e.getMessage());
                    text = "Error: " + e.getMessage();
                }
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();

                // The dialog is dismissed in both branches. getAreas is called only from onCreate
                // in this class, so the field still holds this load's dialog.
                progressDialog.dismiss();
            }

        });

    }
}
