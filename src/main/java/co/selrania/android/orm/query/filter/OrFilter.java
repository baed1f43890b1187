/*
 * Builds an OR grouping of child filters: a parenthesised selection string and a matching,
 * in-order list of the children's bound values. The same child order is used for text and values,
 * so placeholders keep their positions. or() appends one filter by copying the array and returns
 * this for chaining.
 */
package co.selrania.android.orm.query.filter;

import android.support.annotation.NonNull;

import java.util.Arrays;

public class OrFilter implements IFilter {

    IFilter[] mFilters;

    public OrFilter(IFilter... filters) {
        mFilters = filters;
    }

    @Override
    public String getSelectionString() {
        String out = "( ";

        for (int i = 0; i < mFilters.length; i++) {
            out += mFilters[i].getSelectionString();
            // The separator is left out after the final child, so children X, Y and Z give "( X OR
            // Y OR Z )".
            if (i != mFilters.length - 1)
                out += " OR ";
        }

        out += " )";
        return out;
    }

    public @NonNull
    OrFilter or(@NonNull IFilter filter) {
        if (mFilters == null)
            mFilters = new IFilter[]{filter};
        else {
            // The array is copied to a new array one element longer, and the new filter is placed
            // at the end.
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
            // Values must already be Strings or null, since other types fail this cast.
            strValues[i] = (String) mergedArray[i];
        }
        return strValues;
    }

    private Object[] mergeArrays(Object[]... parts) {
        int len = 0;

        for (Object[] part : parts) {
            // Null value arrays are counted as zero length, so the total size is just the sum of
            // the non-null parts.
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
