package co.selrania.android.orm;

public final class R {}
