/**
 * Breaks a duration in milliseconds into whole days, hours, minutes and seconds, and treats
 * anything under one second, negatives included, as zero. The formatted text shows only
 * hours:minutes:seconds, so 90061000 ms gives 1 day and "01:01:01".
 */
public class TimeSpan {

    public int seconds;
    public int minutes;
    public int hours;
    public int days;

    public TimeSpan(long timeSpan)
    {
        long diffInSeconds = timeSpan / 1000;

        if (diffInSeconds > 0)
        {
            seconds = (int)(diffInSeconds >= 60 ? diffInSeconds % 60 : diffInSeconds);
            minutes = (int)((diffInSeconds /= 60) >= 60 ? diffInSeconds % 60 : diffInSeconds);
            hours = (int)((diffInSeconds /= 60) >= 24 ? diffInSeconds % 24 : diffInSeconds);
            days = (int)(diffInSeconds / 24);
        }
        else
        {
            seconds = 0;
            minutes = 0;
            hours = 0;
            days = 0;
        }
    }
    
    public String GetFormattedSpan()
    {
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

}
