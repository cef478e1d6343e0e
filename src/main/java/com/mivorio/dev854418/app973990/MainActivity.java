/*
 * Builds the launcher list from a resource array of fully qualified class names. Each title comes
 * from the string resource named after the class's simple name plus "_activity_title", and tapping
 * a row starts the class at the same position.
 */
package com.mivorio.dev854418.app973990;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

// The launcher: lists the screens of R.array.activity_000_classes by title and opens the one chosen
public class MainActivity extends ListActivity {
    private String[] classNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classNames = getResources().getStringArray(R.array.activity_000_classes);
        String[] titles = new String[classNames.length];
        for (int i = 0; i < classNames.length; i++) {
            // For example, "a.b.PlayerActivity" gives "PlayerActivity" and so the resource
            // "PlayerActivity_activity_title"; a missing resource yields id 0, and getString then
            // throws Resources.NotFoundException.
            String simpleName = classNames[i].substring(classNames[i].lastIndexOf('.') + 1);
            titles[i] = getString(getResources().getIdentifier(simpleName + "_activity_title", "string", getPackageName()));
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // titles and classNames share indices, so the list position selects the matching class
        // name.
        startActivity(new Intent().setClassName(this, classNames[position]));
    }
}
