package com.norroren.tvsbuddy.weather;

/**
 * Method to communicate Weather values with User Interface
 *     Has an integer and a string parameter.
 *     weather will be the condition text of the current observation
 *     temp will be integer value in Celsius
 *
 *     Function invoked for each update in weather
 *
 */

public interface WeatherChangeListener {

    /**
     * Called with temp in whole degrees Celsius; not called when the lookup or parsing fails.
     */
    public void onTemperatureChange(int temp, String weather);

}
