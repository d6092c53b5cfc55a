package com.obletec.bplusc.reader.book;

/**
 * TrackChangeCallback
 */
public interface TrackChangeCallback {
    /**
     * Called once the track one parameter has been changed
     * 
     * @param progress
     *            change value
     * @param v
     *            value computed from the progress
     */
    void onTrackOneChanged(int progress, float v);

    /**
     * Called once the track two parameter has been changed
     * 
     * @param progress
     *            Change value
     * @param v
     *            value computed from the progress
     */
    void onTrackTwoChanged(int progress, float v);

    /**
     * Called once the track three parameter has been changed
     * 
     * @param progress
     *            Change value
     * @param v
     *            value computed from the progress
     */
    void onTrackThreeChanged(int progress, float v);

    /**
     * Called once the track four parameter has been changed
     * 
     * @param progress
     *            Change value
     * @param v
     *            value computed from the progress
     */
    void onTrackFourChanged(int progress, float v);
}
