package com.evrolio.android.network.result;

public class CityWrapper {

    private Region mCity ;
    private String mFirstChar ;

    private CityWrapper() {

    }

    public static CityWrapper createCity(Region city) {
        CityWrapper wrapper = new CityWrapper() ;
        wrapper.mCity = city ;
        wrapper.mFirstChar = null ;
        return wrapper;
    }

    public static CityWrapper createFirstChar(String firstChar) {
        CityWrapper wrapper = new CityWrapper() ;
        wrapper.mCity = null ;
        wrapper.mFirstChar = firstChar ;
        return wrapper ;
    }

    /**
     * Null for wrappers built by createFirstChar.
     */
    public Region getCity() {
        return mCity;
    }

    public String getFirstChar() {
        return mFirstChar;
    }
}
