/*
 * Builds a station's Info page. It looks up the station's details row through TubeDatabase, fills
 * the phone and address rows, and turns column values into facility labels. FacilityAdapter shows
 * those labels in a four-column grid. Tapping the phone row opens the dialer, and tapping the
 * address row opens a maps app at the stored coordinates. All cursor reads happen during
 * onCreateView, and the cursor and database are closed before the view is returned.
 */
package com.wellania.tubeapp.tubemap;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellania.tubeapp.R;
import com.wellania.tubeapp.database.TubeDatabase;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class StationInfoFragment extends Fragment {

    LinearLayout phoneLayout, addressLayout;
    TextView phoneText, addressText;
    /**
     * Kept as fields because the address click listener reads them after onCreateView returns.
     * They stay null when the row has no coordinates.
     */
    String latitude, longitude;

    ImageView phoneIcon, mapIcon;

    private GridLayoutManager layoutManager;

    /**
     * The "name" entry selects the row. Every column below is read from the cursor's first row, so
     * a name with no row, such as a bus stop's empty one, leaves the page empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.info_fragment, container, false);

        Bundle b= getArguments();
        String stationName = b.getString("name");

        phoneLayout = v.findViewById(R.id.info_phonenumber_layout);
        addressLayout = v.findViewById(R.id.info_address_layout);
        phoneText = v.findViewById(R.id.station_phonenumber);
        addressText = v.findViewById(R.id.station_address);

        phoneIcon = v.findViewById(R.id.map_phone_pic);
        mapIcon = v.findViewById(R.id.map_map_pic);

        // Only the night bits of uiMode are kept. Undefined mode uses the black day-mode icons, as
        // FacilityAdapter does.
        int uiMode = getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (uiMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                phoneIcon.setImageResource(R.drawable.ic_call_black_48dp);
                mapIcon.setImageResource(R.drawable.ic_map_black_48dp);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                phoneIcon.setImageResource(R.drawable.ic_call_white_48dp);
                mapIcon.setImageResource(R.drawable.ic_map_white_48dp);
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                phoneIcon.setImageResource(R.drawable.ic_call_black_48dp);
                mapIcon.setImageResource(R.drawable.ic_map_black_48dp);
                break;
        }


        // Labels appear in the grid in the order they are added below. Their wording must contain
        // the words that FacilityAdapter.iconFor tests for.
        final List<String> facilities = new ArrayList<>();

        //make facilities row
        final TableRow row = new TableRow(getActivity());

        TubeDatabase myDBHelper = new TubeDatabase(getActivity());
        SQLiteDatabase db = myDBHelper.openDatabase();
        // The moveToFirst check below is what positions this cursor, and every later read takes
        // that same first row.
        Cursor cur = myDBHelper.getStationDetails(stationName,db);
        // A bus stop has no station row, so its Info page stays empty.
        if (!cur.moveToFirst()) {
            cur.close();
            db.close();
            return v;
        }

        int wifi_val = cur.getColumnIndex("WiFi");
        cur.moveToFirst();
        String wifi = cur.getString(wifi_val);
        // Any value containing "yes", in any case, counts. Null or any other value leaves the
        // facility out.
        if(wifi != null && wifi.toLowerCase().contains("yes") ) {
            facilities.add("WiFi");

        }

        int night_val = cur.getColumnIndex("Night");
        cur.moveToFirst();
        String night = cur.getString(night_val);
        if(night != null && night.toLowerCase().contains("yes")) {
            // The label contains "Night", which selects the moon icon.
            facilities.add("Night Service");
        }


        int phoneno_val = cur.getColumnIndex("PhoneNo");
        cur.moveToFirst();
        String phone_no = cur.getString(phoneno_val);
        // A value of two characters or fewer hides the whole phone row.
        if(phone_no != null && phone_no.length()>2){
            phoneText.setText(phone_no);
        } else {
            phoneLayout.setVisibility(View.GONE);
        }


        int escalators_val = cur.getColumnIndex("Escalators");
        cur.moveToFirst();
        String escalators = cur.getString(escalators_val);
        // Escalators are always listed: a count such as "4" becomes "4 Escalators", and null or
        // empty becomes "0 Escalators".
        if(escalators != null && escalators.length()>0){
            escalators += " Escalators";
        } else {
            escalators = "0 Escalators";
        }
        facilities.add(escalators);


        int lifts_val = cur.getColumnIndex("Lifts");
        cur.moveToFirst();
        String lifts = cur.getString(lifts_val);
        // Unlike escalators, lifts and gates are listed only when the column has a value.
        if(lifts != null && lifts.length()>0){
            lifts += " Lifts";
            facilities.add(lifts);
        }


        int gates_val = cur.getColumnIndex("Gates");
        cur.moveToFirst();
        String gates = cur.getString(gates_val);
        if(gates != null && gates.length()>0) {
            gates += " Gates";
            facilities.add(gates);
        }

        //ATM
        int cashmachines_val = cur.getColumnIndex("CashMachines");
        cur.moveToFirst();
        String cashmachines = cur.getString(cashmachines_val);
        // A count such as "2" becomes "2 ATMs" and a value containing "yes" becomes "ATMs". Null,
        // empty or "no" values give "0 ATMs", so an ATM tile is always shown.
        if(cashmachines != null
                && !cashmachines.toLowerCase().contains("no")
                && cashmachines.length()>0
                && !cashmachines.contains("0") ){
            if(!cashmachines.toLowerCase().contains("yes")) {
                cashmachines += " ATMs";
            }
            else {
                cashmachines = "ATMs";
            }
            facilities.add(cashmachines);
        }

        else if(cashmachines != null && cashmachines.toLowerCase().contains("yes")){
            facilities.add("ATMs");
        }
        else {
            facilities.add("0 ATMs");
        }

        //Payphones
        int payphones_val = cur.getColumnIndex("Payphones");
        cur.moveToFirst();
        String payphones = cur.getString(payphones_val);
        // A count such as "3" becomes "3 Payphones" and a "yes" value becomes "Payphones". "no",
        // empty or null adds nothing.
        if(payphones != null && payphones.length()>0
                && !payphones.toLowerCase().contains("no")
                && !payphones.toLowerCase().contains("yes")){
            payphones += " Payphones";
            facilities.add(payphones);
        }else if(payphones != null && payphones.toLowerCase().contains("yes")){
            facilities.add("Payphones");
        }


        int waitingRoom_val = cur.getColumnIndex("WaitingRoom");
        cur.moveToFirst();
        String waitingRoom = cur.getString(waitingRoom_val);
        if(waitingRoom != null && waitingRoom.toLowerCase().contains("yes")) {
            facilities.add("Waiting Room");
        }

        // The coordinates are kept as text and feed both the address fallback and the map link.
        int latitude_val = cur.getColumnIndex("lat");
        cur.moveToFirst();
        String lat = cur.getString(latitude_val);
        if(lat != null){
            latitude = lat;
        }
        int longitude_val = cur.getColumnIndex("long");
        cur.moveToFirst();
        String lon = cur.getString(longitude_val);
        if(lon != null){
            longitude = lon;
        }


        int address_val = cur.getColumnIndex("Address");
        cur.moveToFirst();
        String address = cur.getString(address_val);
        // An address of one character or less is replaced by the coordinates, for example "51.5 ,
        // -0.1".
        if(address != null && address.length()>1){
            addressText.setText(address);
        }
        else{
            addressText.setText(latitude +" , "+ longitude);
        }

        //finish attributes
        int ticketHall_val = cur.getColumnIndex("TicketHalls");
        cur.moveToFirst();
        String ticketHall = cur.getString(ticketHall_val);
        // Any non-empty value without "no" lists a ticket hall; the count itself is not shown.
        if(ticketHall != null
                && ticketHall.length()>0
                && !ticketHall.toLowerCase().contains("no")) {
            facilities.add("Ticket Hall");
        }

        int toilets_val = cur.getColumnIndex("Toilets");
        cur.moveToFirst();
        String toilets = cur.getString(toilets_val);
        if(toilets != null && toilets.toLowerCase().contains("yes")){
            facilities.add("Toilets");
        }

        int carpark_val = cur.getColumnIndex("Carpark");
        cur.moveToFirst();
        String carpark = cur.getString(carpark_val);
        if(carpark != null && carpark.toLowerCase().contains("yes")) {
            // "Car Park" here and "Euro ATM" below are worded to hit their own branches in
            // iconFor.
            facilities.add("Car Park");
        }

        int euroatm_val = cur.getColumnIndex("EuroCashMachines");
        cur.moveToFirst();
        String euroatms = cur.getString(euroatm_val);
        if(euroatms != null && euroatms.toLowerCase().contains("yes")) {
            facilities.add("Euro ATM");
        }

        // the Toilet column is read but not displayed
        int toilet_val = cur.getColumnIndex("Toilet");
        cur.moveToFirst();
        String toilet = cur.getString(toilet_val);
        if(toilet != null){
            if(toilet.toLowerCase().contains("yes")) {
            }
        }

        // Four facility tiles per grid row.
        layoutManager = new GridLayoutManager(getActivity(),4);

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",phoneText.getText().toString(), null));
                startActivity(callIntent);
            }
        });

        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String addyQuery = addressText.getText().toString();
                // The query is whatever the address row shows, which may be the coordinate text.
                Uri gmmIntentUri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + addyQuery);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // With the package fixed to the Google Maps app, resolveActivity returns null when
                // that app is absent. The tap then does nothing instead of throwing.
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });


        RecyclerView faceRecycler = v.findViewById(R.id.inforecycler);
        // Tells RecyclerView that its size does not depend on the adapter's contents.
        faceRecycler.setHasFixedSize(true);
        faceRecycler.setLayoutManager(layoutManager);


        RecyclerView.Adapter adapter = new FacilityAdapter(getActivity(), facilities);
        faceRecycler.setAdapter(adapter);
        // Every value has been copied out of the cursor by now, so closing the database and cursor
        // leaves the views' text intact.
        db.close();
        cur.close();

        return v;
    }


}
