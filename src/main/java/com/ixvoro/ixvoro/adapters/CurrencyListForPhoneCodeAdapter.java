/*
 * Spinner adapter over a set of currencies. The closed spinner shows only the currency symbol, and
 * each dropdown row shows a name plus the symbol. The set is copied into an array at construction,
 * and every position indexes that array in the set's iteration order at that moment.
 */
package com.ixvoro.ixvoro.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvoro.ixvoro.R;

import java.util.Currency;
import java.util.Set;

public class CurrencyListForPhoneCodeAdapter extends ArrayAdapter<Currency> {

    Currency currencies[];

    public CurrencyListForPhoneCodeAdapter(Context context, int resource, Set<Currency> objects) {
        super(context, resource, objects.toArray(new Currency[objects.size()]));
        // A second copy of the same set, read by both row builders; later changes to the set are
        // not reflected here.
        currencies = objects.toArray(new Currency[objects.size()]);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_currency_phone_dropdown, parent, false);

        TextView txt_currency_name = (TextView) row.findViewById(R.id.txt_currency_name);
        TextView txt_currency = (TextView) row.findViewById(R.id.txt_currency);

        // Currency.getDisplayName is available from KitKat, so older devices show the ISO currency
        // code instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            txt_currency_name.setText(currencies[position].getDisplayName());
        } else {
            txt_currency_name.setText(currencies[position].getCurrencyCode());
        }
        txt_currency.setText(currencies[position].getSymbol());

        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_currency_phone_dropdown_closed, parent, false);

        TextView txt_currency = (TextView) row.findViewById(R.id.txt_currency);

        txt_currency.setText(currencies[position].getSymbol());
        return row;
    }
}
