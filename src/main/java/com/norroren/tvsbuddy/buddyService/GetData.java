/*
 * Static helpers for FallDetect: the minimum and maximum of a list, and the length of a 3-axis
 * vector; printAccelerationData has an empty body.
 */
package com.norroren.tvsbuddy.buddyService;

import java.util.List;

class GetData
{
    public static double getMin(List<Double> data)
    {
        double min = 0;
        // get(0) throws on an empty list; FallDetect adds a sample before each call.
        min = data.get(0);
        for(double i:data)
        {
            if (i<min)
                min = i;
        }
        return min;
    }

    public static double getMax(List<Double> data)
    {
        double max = 0;
        max = data.get(0);
        for(double i:data)
        {
            if (i>max)
                max = i;
        }
        return max;
    }

    public static void printAccelerationData(List<Double> data, double min, double max)
    {
    }
    public static double getMagnitude(double a, double b, double c)
    {
        double magnitude = 0;
        // Example: (3, 4, 12) gives sqrt(169) = 13.
        double total = (a*a)+(b*b)+(c*c);
        magnitude = Math.sqrt(total);
        return magnitude;
    }
}
