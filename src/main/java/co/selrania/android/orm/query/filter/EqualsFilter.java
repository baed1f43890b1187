/*
 * A single column-equals-value condition: the value is bound as a ? argument, while the column
 * name goes into the SQL as written.
 */
package co.selrania.android.orm.query.filter;

import android.support.annotation.NonNull;

/**
 * column = value.
 */
public class EqualsFilter implements IFilter {

    private final String mColumn;
    private final String mValue;

    public EqualsFilter(@NonNull String column, String value) {
        mColumn = column;
        mValue = value;
    }

    @Override
    public String getSelectionString() {
        return mColumn + " = ?";
    }

    @Override
    public String[] getValues() {
        return new String[]{mValue};
    }
}
