/*
 * Lists emergency contacts through GenericAdapter, which adds optional header and footer rows
 * around the items that getItems returns. Each row shows the contact's name and hides the
 * relationship, phone, alternate phone and email sections whose values fail Helper.isValid.
 * Tapping a row passes its contact to the optional selection listener. The list is held by
 * reference, so GenericAdapter's add, remove and replace methods change the caller's list.
 */
package com.ixvoro.ixvoro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.profile.EmergencyContact;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.List;

public class EmergencyContactListAdapter extends GenericAdapter {

    /**
     * Receives the contact whose row was tapped.
     */
    public interface SelectionListener {
        void onSelected(EmergencyContact person);
    }

    /**
     * Raw list handed to GenericAdapter, which reads it and mutates it in place; its elements must
     * be EmergencyContact, because bind casts them.
     */
    private List list;
    private SelectionListener mListener;


    public EmergencyContactListAdapter(List list, SelectionListener listener) {
        this.list = list;
        mListener = listener;
    }

    @Override
    public List getItems() {
        return list;
    }

    @Override
    public BaseViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Only regular item rows are built here; GenericAdapter creates the header and footer
        // holders itself.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_emergency_contact, parent, false));
    }

    class ItemViewHolder extends GenericAdapter.BaseViewHolder {

        View baseView;

        TextView txt_name;
        TextView txt_relationship;

        View section_contact;
        TextView txt_contact;

        View section_alternate_contact;
        TextView txt_alternate;

        View section_email;
        TextView txt_email;

        public ItemViewHolder(View view) {
            super(view);
            baseView = view;
            txt_name = (TextView) view.findViewById(R.id.txt_name);
            txt_relationship = (TextView) view.findViewById(R.id.txt_relationship);

            section_contact = view.findViewById(R.id.section_contact);
            txt_contact = (TextView) view.findViewById(R.id.txt_contact);

            section_alternate_contact = view.findViewById(R.id.section_alternate_contact);
            txt_alternate = (TextView) view.findViewById(R.id.txt_alternate);

            section_email = view.findViewById(R.id.section_email);
            txt_email = (TextView) view.findViewById(R.id.txt_email);
        }

        @Override
        public void bind(Object object) {
            // GenericAdapter binds with Object, and the cast routes item rows to the typed
            // overload below.
            bind((EmergencyContact) object);
        }

        public void bind(final EmergencyContact contact) {

            // A new listener is attached on every bind, so a recycled row reports its current
            // contact and not an earlier one; with no listener, taps do nothing.
            baseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onSelected(contact);
                    }
                }
            });

            txt_name.setText(contact.getFullName());

            // Every optional field sets visibility in both branches, because a recycled row may
            // still show a section left over from its previous contact.
            if (Helper.isValid(contact.getRelationship())) {
                txt_relationship.setVisibility(View.VISIBLE);
                txt_relationship.setText(contact.getRelationship());
            } else {
                txt_relationship.setVisibility(View.GONE);
            }

            if (Helper.isValid(contact.getPhone1())) {
                section_contact.setVisibility(View.VISIBLE);
                // Phone numbers pass through Helper.getPrintableMobileNumber before display, while
                // the email is shown as stored.
                txt_contact.setText(Helper.getPrintableMobileNumber(contact.getPhone1()));
            } else {
                section_contact.setVisibility(View.GONE);
            }

            if (Helper.isValid(contact.getPhone2())) {
                section_alternate_contact.setVisibility(View.VISIBLE);
                txt_alternate.setText(Helper.getPrintableMobileNumber(contact.getPhone2()));
            } else {
                section_alternate_contact.setVisibility(View.GONE);
            }

            if (Helper.isValid(contact.getEmail())) {
                section_email.setVisibility(View.VISIBLE);
                txt_email.setText(contact.getEmail());
            } else {
                section_email.setVisibility(View.GONE);
            }
        }
    }
}
