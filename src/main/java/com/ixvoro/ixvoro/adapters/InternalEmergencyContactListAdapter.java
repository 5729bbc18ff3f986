/*
 * Shows emergency contacts as rows of a name and up to two phone numbers, and reports a tapped
 * contact to an optional listener. The adapter hands GenericAdapter its view holder factory and
 * its backing list. Each ItemViewHolder casts the bound item to EmergencyContact and fills its
 * views. A phone line whose number Helper.isValid rejects is hidden rather than left blank.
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

public class InternalEmergencyContactListAdapter extends GenericAdapter
{
    /**
     * Raw list stored by reference, so the caller and the base class work on the same items.
     */
    private List                    list;
    /**
     * May be null, as UserLinkProfileListAdapter passes it; taps are then ignored by the check in
     * bind.
     */
    private SelectionListener       mListener;

    public InternalEmergencyContactListAdapter(List list, SelectionListener listener)
    {
        this.list = list;
        mListener = listener;
    }

    @Override
    public BaseViewHolder getItemViewHolder(ViewGroup parent, int viewType)
    {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_internal_emergency_contact, parent, false));
    }

    public interface SelectionListener
    {
        void onSelected(EmergencyContact emergencyContact);
    }

    @Override
    public List getItems()
    {
        return list;
    }

    class ItemViewHolder extends BaseViewHolder
    {
        View        baseView;
        TextView    txt_name, txt_phone_1, txt_phone_2;

        public ItemViewHolder(View view)
        {
            super(view);
            baseView                = view;
            txt_name                = (TextView) view.findViewById(R.id.txt_name);
            txt_phone_1             = (TextView) view.findViewById(R.id.txt_phone_1);
            txt_phone_2             = (TextView) view.findViewById(R.id.txt_phone_2);
        }

        public void bind(Object object)
        {
            final EmergencyContact emergencyContact = (EmergencyContact) object;
            // The listener is set again on each bind so that a recycled row reports the contact it
            // now shows, not an earlier one.
            baseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                    {
                        mListener.onSelected(emergencyContact);
                    }
                }
            });
            txt_name.setText(emergencyContact.getFullName());


            // Visibility is set in both branches because a recycled row may still carry the state
            // of its previous contact.
            if(Helper.isValid(emergencyContact.getPhone1())) {
                txt_phone_1.setVisibility(View.VISIBLE);
                txt_phone_1.setText(Helper.getPrintableMobileNumber(emergencyContact.getPhone1()));
            }
            else
                txt_phone_1.setVisibility(View.GONE);

            if(Helper.isValid(emergencyContact.getPhone2())) {
                txt_phone_2.setVisibility(View.VISIBLE);
                txt_phone_2.setText(Helper.getPrintableMobileNumber(emergencyContact.getPhone2()));
            }
            else
                txt_phone_2.setVisibility(View.GONE);
        }
    }


}
