/*
 * Combines child filters into one parenthesised selection joined by AND, plus one flat list of
 * their bound values. getSelectionString and getValues both walk mFilters in the same order, so
 * each child's placeholders line up with its values. and() grows the array by one and returns this
 * so that calls can be chained.
 */
package co.selrania.android.orm.query.filter;

import android.support.annotation.NonNull;

import java.util.Arrays;

public class AndFilter implements IFilter {

    IFilter[] mFilters;

    public AndFilter(IFilter... filters) {
        mFilters = filters;
    }

    @Override
    public String getSelectionString() {
        String out = "( ";

        for (int i = 0; i < mFilters.length; i++) {
            out += mFilters[i].getSelectionString();
            // The separator is skipped after the last child, so children A and B give "( A AND B
            // )" and an empty array gives "(  )".
            if (i != mFilters.length - 1)
                out += " AND ";
        }

        out += " )";
        return out;
    }

    public @NonNull
    AndFilter and(@NonNull IFilter filter) {
        if (mFilters == null)
            mFilters = new IFilter[]{filter};
        else {
            // A new array one slot longer is allocated on each call, and the added filter goes in
            // the last slot.
            mFilters = Arrays.copyOf(mFilters, mFilters.length + 1);
            mFilters[mFilters.length - 1] = filter;
        }
        return this;
    }

    @Override
    public String[] getValues() {
        Object[][] arraysToMerge = new Object[mFilters.length][];
        for (int i = 0; i < mFilters.length; i++) {
            arraysToMerge[i] = mFilters[i].getValues();
        }
        Object[] mergedArray = mergeArrays(arraysToMerge);
        String[] strValues = new String[mergedArray
                .length];
        for (int i = 0; i < mergedArray.length; i++) {
            // Each merged value must be a String or null, or this cast throws ClassCastException.
            strValues[i] = (String) mergedArray[i];
        }
        return strValues;
    }

    private Object[] mergeArrays(Object[]... parts) {
        int len = 0;

        for (Object[] part : parts) {
            // A child that returns null values adds nothing and does not shift the values of later
            // children.
            if (part != null) {
                len += part.length;
            }
        }
        Object[] result = new Object[len];
        int position = 0;

        for (Object[] part : parts) {
            if (part != null) {
                for (Object value : part) {
                    result[position] = value;
                    position++;
                }
            }
        }
        return result;
    }
}
