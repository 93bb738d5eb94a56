/*
 * Callback that receives one amplitude reading together with a millisecond timestamp.
 */
package app.net;

public interface AmplitudeListener
{

    public void onAmplitude(long msStart, double amplitude);
}
