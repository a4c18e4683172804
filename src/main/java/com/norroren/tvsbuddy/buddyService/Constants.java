/*
 * Numeric constants: speed limit, metres-to-kilometres factor, seconds per hour, text sizes.
 */
package com.norroren.tvsbuddy.buddyService;

public interface Constants {

  int DEFAULT_SPEED_LIMIT = 80;

  double UNIT_MULTIPLIERS = (double) 1l / (double) 1000; // km - 1000

  int HOUR_MULTIPLIER = 60 * 60;

  int TEXT_SIZE_SMALL = 15;

  int TEXT_SIZE_LARGE = 80;
}
