package unnamed;

/**
 * Results are left in the shared public fields of the singleton, and each call overwrites them.
 */
public class SunriseCalculator {

	public static SunriseCalculator instance;
	/**
	 * Returns the sunrise calculator singleton
	 * 
	 * @return SunriseCalculator
	 */
	public static SunriseCalculator getInstance()
	{
		if (instance == null)
		{
			instance = new SunriseCalculator();
		}
		return instance;
	}
	
	public long sunrise;
	public long sunset;
	public int polarState;
	/**
	 * Computes the unix time stamps of sunrise and sunset for the day of the given
	 * time and the given latitude and longitude
	 * 
	 * @param date UnixTime stamp denoting the day to compute set/rise
	 * @param lat Latitude
	 * @param lng Longitude
	 */
	public void computeSunTimes(long date , double lat, double lng)
	{
		long epoch = 946728000000L;
		// Fractional days since the epoch constant, at 86400000 ms per day. For example, 129600000
		// ms after the epoch gives 1.5.
		float days = (date - epoch) / 86400000f;
		float meanAnomaly = 0.01720197f * days +  6.24006f;
	    double center = 0.03341960161924362*Math.sin(meanAnomaly) + 0.00034906598739326*Math.sin(2*meanAnomaly) + 5.236000106378924e-06*Math.sin(3*meanAnomaly);
	    double trueLongitude = meanAnomaly + center + 1.796593063 + Math.PI;
	    double solarTransitJ = Math.round(days - 0.0009F - (-lng / 360)) + 0.0009F + (-lng / 360);
	    solarTransitJ += (0.0053 *  Math.sin(meanAnomaly) + -0.0069 * Math.sin(2 * trueLongitude));
	    double sunDeclination = Math.asin(Math.sin(trueLongitude) * Math.sin(0.4092797040939331));
	    // A value outside the open range from -1 to 1 means the sun never crosses the horizon on
	    // that day at this latitude.
	    double cosHA = (Math.sin(-0.10471975803375244) - Math.sin(lat * 0.01745329238474369) * Math.sin(sunDeclination)) / (Math.cos(lat * 0.01745329238474369) * Math.cos(sunDeclination));
	    
	    // Check for polar midnight, cannot determine sunset/sunrise
	    if(cosHA >= 1) {
	    	// Polar midnight
	    	polarState = 1;
	    	// -1 marks both times as undefined, so check for it before using them.
	    	sunrise = -1;
	    	sunset = -1;
	    	return;
	    } else if (cosHA <= -1) {
	    	// Polar midday
	    	polarState = 0;
	    	sunrise = -1;
	    	sunset = -1;
	    	return;
	    }
	    // The acos result is in radians, and dividing by 2π turns it into a fraction of a day. For
	    // example, π/2 gives 0.25, which is six hours.
	    double HA = (float) (Math.acos(cosHA) / (2 * Math.PI));
	    
	    double jset = solarTransitJ + HA;
	    double jrise = solarTransitJ - HA;
	    
	    // Convert to unix
	    sunrise = Math.round(jrise * 86400000) + (long)epoch;
	    sunset = Math.round(jset * 86400000) + (long)epoch;
	    // Check whether the given time lies between the two computed times
	    if(sunrise < date && sunset > date) {
	    	this.polarState = 0;
	    } else {
	    	this.polarState = 1;
	    }
	}
}
