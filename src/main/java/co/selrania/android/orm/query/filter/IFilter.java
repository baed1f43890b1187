package co.selrania.android.orm.query.filter;

/**
 * A WHERE clause with ? placeholders and the values that fill them, in order.
 */
public interface IFilter {
    String getSelectionString();

    String[] getValues();
}
