// Stand-in for the map SDK's place picker (the map SDK is not rebuilt): shows the current fix and its address.
package com.drabetro.cloud.activities.broken;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.LocationUtils;
import com.drabetro.cloud.activities.ScreenActivity;
import com.suzhou.release.R;
import com.tencent.map.geolocation.TencentLocation;

/**
 * Confirming returns "lng", "lat" (empty without a fix) and the edited "address".
 */
public class NewsBrokeMapActivity extends ScreenActivity {
    /**
     * Stay empty strings when there is no fix, so confirm returns "" instead of null.
     */
    private String lng = "";
    private String lat = "";
    private EditText addressEdit;

    @Override
    protected void addViews(Bundle savedInstanceState) {
        TextView fixText = addText("");
        addressEdit = addEdit(R.string.scr_address_hint);
        // Uses whatever location LocationUtils holds at this moment; null leaves the address field
        // empty for the user to fill.
        TencentLocation location = LocationUtils.getInstance().getLocation();
        if (location != null) {
            // Appending "" turns each double into its default decimal string.
            lng = location.getLongitude() + "";
            lat = location.getLatitude() + "";
            fixText.setText(lng + ", " + lat);
            StringBuilder address = new StringBuilder();
            // Parts are joined with no separator, from province down to street number.
            for (String part : new String[]{location.getProvince(), location.getCity(), location.getDistrict(),
                    location.getStreet(), location.getStreetNo()}) {
                // Null parts and the literal "Unknown" are skipped; a null street number just
                // drops off the end.
                if (part != null && !"Unknown".equals(part)) {
                    address.append(part);
                }
            }
            addressEdit.setText(address);
        } else {
            fixText.setText(R.string.scr_not_located);
        }
        addButton(R.string.scr_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read from the field at confirm time, so the user's edits replace
                // the prefilled text.
                setResult(RESULT_OK, new Intent().putExtra("lng", lng).putExtra("lat", lat)
                        .putExtra("address", addressEdit.getText().toString()));
                finish();
            }
        });
    }
}
