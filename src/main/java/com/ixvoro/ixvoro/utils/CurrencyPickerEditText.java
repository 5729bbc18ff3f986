/*
 * A compound view that pairs an amount field with a currency spinner, inflated from a layout into
 * itself, and reads and writes the pair as one "symbol amount" string. Each constructor runs init,
 * which inflates the children, fills the spinner with every currency from
 * Currency.getAvailableCurrencies and preselects the ₹ currency; constructors given attributes
 * then apply hint, prompt and code-hint text. setAmount parses a string such as "₹ 250" back into
 * a spinner selection and an amount, the inverse of getAmount. isValid and isProper pass different
 * field lists to Helper.validate.
 */
package com.ixvoro.ixvoro.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.adapters.CurrencyListForPhoneCodeAdapter;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class CurrencyPickerEditText extends LinearLayout {

    CurrencyListForPhoneCodeAdapter adapter;
    EditText input_amount;
    Spinner spinner_currencies;
    TextInputLayout spinner_currencies_container;
    TextView txt_code_hint;
    LayoutInflater mInflater;
    View holderView;
    /**
     * Fields checked by isValid: the amount field and the spinner.
     */
    List<View> compulsoryFields = new ArrayList<>();
    /**
     * Fields checked by isProper: only the amount field.
     */
    List<View> properFields = new ArrayList<>();
    private int layoutId = R.layout.layout_currency_picker_edit_text;
    private int res_edittext_id = R.id.input_currency_amount;
    private int res_spinner_id = R.id.input_currency_code;
    private int res_spinner_container_id = R.id.input_country_phone_continer;
    private int res_txt_code_hint = R.id.txt_code_hint;
    /**
     * Symbol matched against each currency's default-locale symbol to pick the initial and
     * fallback spinner entry; if nothing matches, setSelection is not called.
     */
    private static String defaultCurrency = "₹";

    public CurrencyPickerEditText(Context context) {
        super(context);
        // This code-only constructor skips parseAttributes, so no hint, prompt or code-hint text
        // is applied.
        init(null);
    }

    public CurrencyPickerEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
        parseAttributes(attrs);
    }

    public CurrencyPickerEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
        parseAttributes(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CurrencyPickerEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
        parseAttributes(attrs);
    }

    private void init(AttributeSet attrs) {
        mInflater = LayoutInflater.from(getContext());
        // Clears any existing children so the inflated layout is the only content.
        removeAllViewsInLayout();
        // With attachToRoot true the layout's root is added to this view and inflate returns this
        // view, so the lookups below search this view's own subtree.
        holderView = mInflater.inflate(layoutId, this, true);
        input_amount = holderView.findViewById(res_edittext_id);
        spinner_currencies = holderView.findViewById(res_spinner_id);
        spinner_currencies_container = holderView.findViewById(res_spinner_container_id);
        txt_code_hint = holderView.findViewById(res_txt_code_hint);
        adapter = new CurrencyListForPhoneCodeAdapter(
                getContext(),
                R.layout.item_coutry_phone_dropdown,
                Currency.getAvailableCurrencies());
        adapter.setDropDownViewResource(R.layout.item_coutry_phone_dropdown);
        spinner_currencies.setAdapter(adapter);
        compulsoryFields.add(input_amount);
        compulsoryFields.add(spinner_currencies);
        properFields.add(input_amount);
        // Runs last because setDefaultCurrency finds the position through the spinner's adapter,
        // which must already be set.
        setDefaultCurrency();
    }

    public String getAmount() {
        // Builds "symbol amount", e.g. "₹ 250" when ₹ is selected and the field holds 250;
        // setAmount splits on the same single space.
        return ((Currency) spinner_currencies.getSelectedItem()).getSymbol() + " " + input_amount.getText().toString();
    }

    public void setAmount(String amount) {
        // The spinner is updated before the text, so both come from the same input string.
        updateDefaultCurrency(amount);
        if (amount.contains(" ")) {
            // The limit keeps a trailing empty piece, so "₹ " from an empty amount sets "".
            String[] parts = amount.split(" ", -1);
            // Only the piece after the first space is kept; later pieces are dropped, so "₹ 1 000"
            // sets "1".
            input_amount.setText(parts[1]);
        } else {
            // No space means no symbol, so the whole string is the amount; updateDefaultCurrency
            // has already moved the spinner to the default.
            input_amount.setText(amount);
        }
    }

    /**
     * Each path that cannot place the symbol's currency in the adapter falls back to
     * setDefaultCurrency instead of keeping the previous selection.
     */
    private void updateDefaultCurrency(String amount) {
        if (amount != null && amount.contains(" ")) {
            String[] parts = amount.split(" ");
            // The text before the first space, e.g. "₹" from "₹ 250".
            String symbol = parts[0];
            Currency selected_currency = getCurrencyFromSymbol(symbol);
            if (selected_currency != null) {
                CurrencyListForPhoneCodeAdapter adapter =
                        (CurrencyListForPhoneCodeAdapter) spinner_currencies.getAdapter();
                if (adapter != null) {
                    // A negative position means the adapter does not hold this currency.
                    int i = adapter.getPosition(selected_currency);
                    if (i >= 0)
                        spinner_currencies.setSelection(i, true);
                    else
                        setDefaultCurrency();
                } else {
                    setDefaultCurrency();
                }
            } else {
                setDefaultCurrency();
            }
        } else {
            setDefaultCurrency();
        }
    }

    /**
     * Returns the first currency whose symbol in the default locale equals symbol, or null; several
     * currencies can share a symbol.
     */
    private Currency getCurrencyFromSymbol(String symbol) {
        Currency selected_currency = null;
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (currency.getSymbol().equals(symbol)) {
                selected_currency = currency;
                break;
            }
        }
        return selected_currency;
    }

    /**
     * Has no further fallback: if ₹ matches no currency or the adapter lacks it, the current
     * selection stays as it is.
     */
    private void setDefaultCurrency() {
        Currency selected_currency = getCurrencyFromSymbol(defaultCurrency);
        if (selected_currency != null) {
            CurrencyListForPhoneCodeAdapter adapter =
                    (CurrencyListForPhoneCodeAdapter) spinner_currencies.getAdapter();
            if (adapter != null) {
                int i = adapter.getPosition(selected_currency);
                if (i >= 0)
                    spinner_currencies.setSelection(i, true);
            }
        }
    }

    public boolean isValid() {
        // The check itself lives in Helper.validate; this view only chooses the fields, here the
        // amount and the spinner.
        return Helper.validate(compulsoryFields);
    }

    public boolean isProper() {
        // Same call with only the amount field, so the spinner does not affect the result.
        return Helper.validate(properFields);
    }


    private void parseAttributes(AttributeSet attrs) {
        // Runs after init in every constructor that calls it, since it writes into the child views
        // found there.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CurrencyText, 0, 0);
        try {
            CharSequence hintText = typedArray.getString(R.styleable.CurrencyText_currencyHint);
            if (hintText != null) {
                // The container may be absent from the layout; the same hint then goes only to the
                // amount field.
                if (spinner_currencies_container != null)
                    spinner_currencies_container.setHint(hintText);
                input_amount.setHint(hintText);
            }
            String spinnerPrompt = typedArray.getString(R.styleable.CurrencyText_currencyPrompt);
            if (spinnerPrompt != null)
                spinner_currencies.setPrompt(spinnerPrompt);
            String codeHintText = typedArray.getString(R.styleable.CurrencyText_currencyCodeHint);
            if (codeHintText != null)
                txt_code_hint.setText(codeHintText);
        } catch (Exception e) {
            // Any exception while reading is printed and swallowed, so attributes after the
            // failing one stay unapplied.
            e.printStackTrace();
        } finally {
            // The TypedArray must be recycled once reading ends, whether or not an exception
            // occurred.
            typedArray.recycle();
        }
    }


}
