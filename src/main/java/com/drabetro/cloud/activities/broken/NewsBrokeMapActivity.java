// Stand-in for the map SDK's place picker (the map SDK is not rebuilt): shows the current fix and its address.
package com.drabetro.cloud.activities.broken;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.LocationUtils;
import com.suzhou.release.R;
import com.tencent.map.geolocation.TencentLocation;

/**
 * Confirming returns "lng", "lat" (empty without a fix) and the edited "address".
 */
public class NewsBrokeMapActivity extends Activity {
    private String lng = "";
    private String lat = "";
    private EditText addressEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView fixText = new TextView(this);
        layout.addView(fixText);
        addressEdit = new EditText(this);
        addressEdit.setHint(R.string.scr_address_hint);
        layout.addView(addressEdit);
        TencentLocation location = LocationUtils.getInstance().getLocation();
        if (location != null) {
            lng = location.getLongitude() + "";
            lat = location.getLatitude() + "";
            fixText.setText(lng + ", " + lat);
            StringBuilder address = new StringBuilder();
            for (String part : new String[]{location.getProvince(), location.getCity(), location.getDistrict(),
                    location.getStreet(), location.getStreetNo()}) {
                if (part != null && !"Unknown".equals(part)) {
                    address.append(part);
                }
            }
            addressEdit.setText(address);
        } else {
            fixText.setText(R.string.scr_not_located);
        }
        Button confirm = new Button(this);
        confirm.setText(R.string.scr_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("lng", lng).putExtra("lat", lat)
                        .putExtra("address", addressEdit.getText().toString()));
                finish();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }
}
