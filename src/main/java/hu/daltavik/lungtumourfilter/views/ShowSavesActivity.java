/*
 * Lists saved results through SavedListAdapter and acts as its ItemInteractionListener. Tapping a
 * row opens ShowTestDataActivity with the row's name as NAME. The delete button asks for
 * confirmation and, on yes, removes the entry from the shared SaveStore and refreshes the adapter.
 */
package hu.daltavik.lungtumourfilter.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.database.SaveStore;

public class ShowSavesActivity extends BaseActivity implements SavedListAdapter.ItemInteractionListener{

    SaveStore saveStore;
    SavedListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_saves);
        super.onCreate(savedInstanceState);

        saveStore = new SaveStore(appPreferences);
        // The adapter shares this saveStore, so deletions made here appear after refreshNames; the
        // application context is used only to inflate rows.
        adapter = new SavedListAdapter(saveStore, getApplicationContext(), this, locale);
        ListView list = (ListView) findViewById(R.id.savedListView);
        list.setAdapter(adapter);
    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    public void delete(final String name) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    // Order matters: delete from the store, let refreshNames replace the adapter's
                    // list, then notify so the ListView redraws from the new list.
                    case DialogInterface.BUTTON_POSITIVE:
                        saveStore.delete(name);
                        adapter.refreshNames();
                        adapter.notifyDataSetChanged();
                        break;

                    // On no, the dialog closes by itself and nothing changes.
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Reuses ResultActivity's yes/no button texts for the confirmation.
        builder.setMessage(GetString("saved_result_delete_question"))
                .setPositiveButton(GetString("result_alert_dialog_pos_btn"), dialogClickListener)
                .setNegativeButton(GetString("result_alert_dialog_neg_btn"), dialogClickListener).show();
    }

    @Override
    public void onClick(String name) {
        Intent intent = new Intent(this, ShowTestDataActivity.class);
        // The empty name of the user's own result is passed unchanged, and the NAME extra selects
        // the entry to show.
        intent.putExtra("NAME", name);
        startActivity(intent);
    }
}
