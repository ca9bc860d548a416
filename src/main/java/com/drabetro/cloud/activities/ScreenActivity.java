/*
 * Base screen that builds its UI in code: onCreate sets a vertical LinearLayout as the content
 * view and then calls addViews, which subclasses override to append widgets through the add
 * helpers. Each helper appends to the end of the layout, so views appear in call order, and
 * addFilling and addFragment give their view the height left over by the others.
 */
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.suzhou.release.R;

/**
 * A screen built in code as one vertical layout. By itself it shows its title (its label in the manifest).
 */
public class ScreenActivity extends Activity {
    /**
     * Created in onCreate before addViews runs, so subclasses can use it in addViews but not
     * before onCreate.
     */
    protected LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        addViews(savedInstanceState);
    }

    protected void addViews(Bundle savedInstanceState) {
        addText(getTitle());
    }

    protected TextView addText(CharSequence text) {
        TextView view = new TextView(this);
        view.setText(text);
        layout.addView(view);
        return view;
    }

    protected EditText addEdit(int hint) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        layout.addView(edit);
        return edit;
    }

    protected Button addButton(int text, View.OnClickListener listener) {
        return addButton(layout, text, listener);
    }

    /**
     * Lets a subclass put buttons into its own container, such as a horizontal row, instead of the
     * main layout.
     */
    protected Button addButton(ViewGroup parent, int text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
        return button;
    }

    /**
     * Adds the view to take the rest of the height.
     */
    protected void addFilling(View view) {
        // Height 0 with weight 1 gives the view the leftover space; two filling views would split
        // it evenly.
        layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Hosts the fragment, with the intent's "entity" as its argument "entity", in the rest of the height.
     */
    protected void addFragment(Fragment fragment, Bundle savedInstanceState) {
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.scr_fragment_container);
        addFilling(container);
        // On recreation the fragment manager restores the earlier fragment into the container with
        // this id, so adding it again would show two; the container is still built each time so
        // the restored fragment has a place.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // Passed through as is, so a missing extra stores null under "entity".
            args.putSerializable("entity", getIntent().getSerializableExtra("entity"));
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.scr_fragment_container, fragment).commit();
        }
    }
}
