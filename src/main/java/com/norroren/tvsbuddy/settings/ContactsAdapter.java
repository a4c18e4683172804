/*
 * Binds the stored important contacts to RecyclerView rows, each with a name, a number and an
 * emergency check box, and keeps one emergency contact in the flagFile preferences under
 * EmergencyContactName and EmergencyContactNumber. When a number is stored, only its row shows a
 * box. Ticking a box stores that contact and hides the boxes on the other attached rows; unticking
 * writes the "NOT SELECTED" marker and shows them again. The click handler reaches the
 * RecyclerView by walking four parents up from the box and finds each row's box by fixed child
 * positions, so it depends on the nesting of the important_contact_row layout.
 */
package com.norroren.tvsbuddy.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactsViewHolder> {
    private List<Contact> importantContacts;
    SharedPreferences sharedPref;
    /**
     * Stored when no emergency contact is chosen; the name key gets it with a trailing space.
     */
    private static final String CONTACT_NOT_SELECTED = "NOT SELECTED";

    public ContactsAdapter(List<Contact> importantContacts, Context context) {
        this.importantContacts = importantContacts;
        sharedPref = context.getSharedPreferences(
                "com.norroren.tvsbuddy.flagFile",Context.MODE_PRIVATE);

    }

    public class ContactsViewHolder extends RecyclerView.ViewHolder {

        private TextView txtViewPhoneNumber;
        private TextView txtViewDisplayName;
        private CheckBox eCheck;
        private RecyclerView rc;

        public ContactsViewHolder(View itemView) {
            super(itemView);
            txtViewPhoneNumber = (TextView) itemView.findViewById(R.id.txtPhoneNumber);
            txtViewDisplayName = (TextView) itemView.findViewById(R.id.txtDisplayName);
            eCheck = (CheckBox) itemView.findViewById(R.id.checkBoxEmergency);
        }
    }

    @Override
    public ContactsAdapter.ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contactRowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.important_contact_row, parent, false);

        return new ContactsViewHolder(contactRowView);
    }

    @Override
    public void onBindViewHolder(ContactsAdapter.ContactsViewHolder holder, final int position) {
        holder.txtViewPhoneNumber.setText(importantContacts.get(position).getPhoneNumber());
        holder.txtViewDisplayName.setText(importantContacts.get(position).getDisplayName());

        // Read on every bind, so a choice saved by a click shows on rows bound later; a missing
        // key counts as no choice.
        String emergencyNumber = sharedPref.getString("EmergencyContactNumber", CONTACT_NOT_SELECTED);
        // A re-bound holder may carry another row's state: start from a shown, unticked box.
        holder.eCheck.setChecked(false);
        holder.eCheck.setVisibility(View.VISIBLE);
        // Example: with "12345" stored, the "12345" row is ticked and every other row's box turns
        // INVISIBLE, keeping its space; with the marker stored, all boxes show unticked.
        if(importantContacts.get(position).getPhoneNumber().equals(emergencyNumber)) {
            holder.eCheck.setChecked(true);
        } else {
            if(!emergencyNumber.equals(CONTACT_NOT_SELECTED))
                holder.eCheck.setVisibility(View.INVISIBLE);
        }

        // Check box click listener saves the emergency contact and hides or shows the other check boxes.
        holder.eCheck.setOnClickListener(new View.OnClickListener() {
            // Lives on this listener instance and is overwritten on each click before the loop
            // uses it.
            int otherBoxesVisibility=View.VISIBLE;
            @Override
            public void onClick(View v) {
                // The checked state has already been toggled by the click when this runs.
                if (((CheckBox)v).isChecked()) {
                    otherBoxesVisibility = View.INVISIBLE;
                    importantContacts.get(position).getDisplayName();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("EmergencyContactName", importantContacts.get(position).getDisplayName());
                    editor.putString("EmergencyContactNumber", importantContacts.get(position).getPhoneNumber());
                    editor.commit();
                }
                else{
                    otherBoxesVisibility = View.VISIBLE;
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("EmergencyContactName", CONTACT_NOT_SELECTED+" " );
                    editor.putString("EmergencyContactNumber", CONTACT_NOT_SELECTED);
                    editor.commit();

                }
                // Box, inner layout, row layout, row root, RecyclerView: the same depth that
                // ImportantContacts walks from its delete button.
                RecyclerView rc = (RecyclerView)v.getParent().getParent().getParent().getParent();
                // Covers only attached child views; rows bound later take their visibility from
                // onBindViewHolder.
                for(int j=0;j<rc.getChildCount();j++){

                    LinearLayout lc2 = (LinearLayout)rc.getChildAt(j);
                    CheckBox cx = (CheckBox)
                            ((LinearLayout)((LinearLayout)lc2.getChildAt(0)).getChildAt(1)).getChildAt(2);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The clicked box keeps its own visibility.
                    if(!cx.equals(v)){
                        cx.setVisibility(otherBoxesVisibility);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return importantContacts.size();
    }
}
