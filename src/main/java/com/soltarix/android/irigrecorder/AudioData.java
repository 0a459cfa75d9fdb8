package com.soltarix.android.irigrecorder;

/**
 * A class holding recorded audio data
 */
public final class AudioData {

	/**
	 * Every instance is mono with scale 172, and the array is kept as passed, not copied.
	 */
	public AudioData(float[] samples)
	{
		this.samples = samples;
		this.scale = 172;
		this.channels = 1;
	}
	
	/**
	 * Audio scale. 
	 */
	private int scale = 0;
	
	public final int getScale() {
		return scale;
	}

	/**
	 * Audio samples, itemwise dereferenced
	 */
	private float[] samples;
	
	public final float[] getSamples() {
		return samples;
	}
	
	/**
	 * Returns the total number of samples in the containing float array.
	 * Data is mono and in itemwise representation
	 */
	public final int getSampleCount()
	{
		// Throws NullPointerException when samples is null, unlike getFrameCount.
		return samples.length;
	}
	
	/**
	 * Audio channel count
	 */
	private int channels = 0;
	
	/**
	 * Returns 0 for null samples or a non-positive channel count; with one channel this equals the
	 * sample count.
	 */
	public final int getFrameCount()
	{
		return ((samples != null) && (channels > 0)) ? (samples.length / channels) : 0;
	}
	
}
