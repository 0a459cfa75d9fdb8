package com.soltarix.android.audiocore;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Stand-in for the vendor's native audio engine, in plain Java. One engine thread reads the
 * microphone through AudioRecord and writes the speaker through AudioTrack (16-bit), paced in
 * real time; it records, plays with bounds, loop, seek and the selected effect, monitors the
 * input and measures the meters. Raw recordings are 32-bit float little-endian mono samples;
 * a .cache3 file holds one little-endian float (the absolute peak) per 256 samples; a .stat
 * file is the text "sampleCount peak". The working tasks (crop, cut, post-record process,
 * cache, WAV and OGG export) run on the caller's thread with progress and abort. Effects are
 * plain sample operations (gain, normalise, one-pole filters, gate, naive resampling, a
 * delay-line pitch shifter), not the vendor's DSP; there is no device filter and no Vorbis
 * encoder. The activation check knows no valid code: it always refuses, and from then on
 * rendered audio (playback and task outputs) carries a click each second.
 */
public final class AudioCoreWrapper {

	private static final String TAG = "AudioCore";
	private static final Object LOCK = new Object();

	// format and engine state
	private static volatile int rate = 44100;
	private static int block = 256;
	private static Thread engine;
	private static volatile boolean running;

	// levels
	private static volatile float inputGain, outputGain;
	private static volatile float inputMeter, outputMeter, peakValue;
	private static volatile boolean monitoring, headset;
	private static volatile int toneMatch;

	// recording
	private static Take take;
	private static volatile boolean recordPaused;
	private static volatile long recorded;

	// playback
	private static Reader source;
	private static Fx playFx;
	private static float sourcePeak;
	private static double position;
	private static int left, right = Integer.MAX_VALUE;
	private static boolean loop;
	private static long played;

	// effects: the effect ordinal and the values of the parameter ordinals, at the app's defaults
	private static volatile int fxId;
	private static final float[] PARAMS = {0.5f, 0f, 0.5f, 0f, 0.3f, 0.4f, 0f, 0.4f, 0f, 0.2f, 0.9f, 0.5f};

	// working tasks
	private static volatile float progress;
	private static volatile boolean abort;

	// activation refused: clicks are mixed into rendered audio
	private static volatile boolean clicks;

	// ---- engine ----

	/** Sets the format (the stand-in is mono whatever the channel counts); a running engine keeps running. */
	public static int openAudio(int inputChannels, int outputChannels, int sampleRate, int bufferSize) {
		synchronized (LOCK) {
			rate = sampleRate;
			block = bufferSize;
		}
		return 0;
	}

	public static int startAudio() {
		synchronized (LOCK) {
			if (engine != null)
				return 0;
			running = true;
			engine = new Thread(AudioCoreWrapper::loop, "AudioCore");
			engine.start();
		}
		return 0;
	}

	public static int pauseAudio() {
		Thread t;
		synchronized (LOCK) {
			t = engine;
			engine = null;
			running = false;
		}
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return 0;
	}

	public static boolean isRunning() { return running; }

	/** Stops the engine, ends playback and finishes any recording. */
	public static void closeAudio() {
		pauseAudio();
		disablePlaying();
		disableRecording();
	}

	public static int getBufferSize() { return block; }

	/** The stand-in has no device-specific input filter. */
	public static boolean hasFilterForCurrentDevice() { return false; }
	public static void headSetPlugged(int plugged) { headset = plugged != 0; }
	public static void setInputToneMatch(int match) { toneMatch = match; }
	/** Monitoring copies the input to the output. */
	public static void setInputMonitorMonitoring(int monitor) { monitoring = monitor != 0; }
	public static void disableRealTimeMonitoring() { monitoring = false; }
	public static void setInputGain(float dB) { inputGain = dB; }
	public static float getInputGain() { return inputGain; }
	public static void setOutputGain(float dB) { outputGain = dB; }
	public static float getOutputGain() { return outputGain; }
	/** Meters are the linear peaks (0..1) of the last engine block. */
	public static float getInputMeterValue() { return inputMeter; }
	public static float getOutputMeterValue() { return outputMeter; }
	/** Peak of the last recorded block, 0 when not recording. */
	public static float getPeakValue() { return peakValue; }

	/**
	 * The activation check. The stand-in knows no valid code, so it refuses every one, and
	 * rendered audio is marked with a click each second from then on.
	 */
	public static boolean loadClicks(int code, int factor, int first, int second) {
		clicks = true;
		return false;
	}

	private static void loop() {
		int sr = rate, n = block;
		AudioRecord in = new AudioRecord(android.media.MediaRecorder.AudioSource.MIC, sr, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_FLOAT,
				(Math.max(AudioRecord.getMinBufferSize(sr, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_FLOAT), n * 16) + 3) / 4 * 4);
		AudioTrack out = new AudioTrack(AudioManager.STREAM_MUSIC, sr, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				Math.max(AudioTrack.getMinBufferSize(sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), n * 8),
				AudioTrack.MODE_STREAM);
		// Without the microphone (no permission) the input reads as silence.
		boolean hasIn = in.getState() == AudioRecord.STATE_INITIALIZED;
		boolean hasOut = out.getState() == AudioTrack.STATE_INITIALIZED;
		if (hasIn)
			in.startRecording();
		if (hasOut)
			out.play();
		float[] buf = new float[n];
		byte[] pcm = new byte[n * 2];
		long t0 = System.nanoTime(), frames = 0;
		while (running) {
			int got = hasIn ? in.read(buf, 0, n, AudioRecord.READ_BLOCKING) : 0;
			if (got < n)
				Arrays.fill(buf, Math.max(got, 0), n, 0f);
			synchronized (LOCK) {
				process(buf, pcm);
			}
			if (hasOut)
				out.write(pcm, 0, pcm.length);
			// Blocking I/O paces a device; the sleep paces anything that returns at once.
			frames += n;
			long wait = t0 + frames * 1000000000L / sr - System.nanoTime();
			if (wait > 0) {
				try {
					Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		if (hasIn)
			in.stop();
		if (hasOut)
			out.stop();
		in.release();
		out.release();
		inputMeter = outputMeter = peakValue = 0f;
	}

	/** One engine block, under LOCK: record the input, mix playback and monitoring, measure. */
	private static void process(float[] buf, byte[] pcm) {
		float ig = db(inputGain), og = db(outputGain), inPeak = 0f, outPeak = 0f;
		boolean rec = take != null && !recordPaused;
		for (int i = 0; i < buf.length; i++) {
			float x = buf[i] * ig;
			inPeak = Math.max(inPeak, Math.abs(x));
			if (rec) {
				try {
					take.put(x);
				} catch (IOException e) {
					Log.e(TAG, "recording stopped", e);
					take.close(true);
					take = null;
					rec = false;
				}
			}
			float y = monitoring ? x : 0f;
			if (source != null)
				y += playSample();
			y *= og;
			outPeak = Math.max(outPeak, Math.abs(y));
			int s = (int) (Math.max(-1f, Math.min(1f, y)) * 32767f);
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		if (take != null)
			recorded = take.count;
		inputMeter = Math.min(1f, inPeak);
		outputMeter = Math.min(1f, outPeak);
		peakValue = rec ? Math.min(1f, inPeak) : 0f;
	}

	// ---- recording ----

	/** Records to the raw path, writing its statistics and waveform cache beside it. */
	public static void enableRecording(String rawPath, String statPath, String cachePath) {
		synchronized (LOCK) {
			if (take != null)
				take.close(true);
			take = null;
			recorded = 0;
			recordPaused = false;
			try {
				take = new Take(rawPath, statPath, cachePath);
			} catch (IOException e) {
				Log.e(TAG, "cannot record to " + rawPath, e);
			}
		}
	}

	/** Ends the recording; its files are complete when this returns. */
	public static void disableRecording() {
		synchronized (LOCK) {
			if (take != null) {
				recorded = take.count;
				take.close(true);
				take = null;
			}
			recordPaused = false;
			peakValue = 0f;
		}
	}

	public static void pauseRecording() { recordPaused = true; }
	public static void resumeRecording() { recordPaused = false; }
	public static long getLastRecordingSamplesCount() { return recorded; }

	// ---- playback ----

	/** Plays the raw file from the given sample inside the bounds; the .stat peak feeds normalising. */
	public static void enablePlaying(String rawPath, String statPath, int startSample) {
		synchronized (LOCK) {
			stopPlay();
			try {
				source = new Reader(rawPath);
			} catch (IOException e) {
				Log.e(TAG, "cannot play " + rawPath, e);
				return;
			}
			sourcePeak = readPeak(statPath);
			playFx = new Fx(fxId, sourcePeak);
			played = 0;
			position = startSample;
			if (position < left || position >= end())
				position = left;
		}
	}

	public static void disablePlaying() { synchronized (LOCK) { stopPlay(); } }

	public static void setPlayingBounds(int leftSample, int rightSample, boolean isLoop) {
		synchronized (LOCK) {
			left = Math.max(0, leftSample);
			right = rightSample;
			loop = isLoop;
		}
	}

	public static void seekPlaying(int sample) { synchronized (LOCK) { position = sample; } }

	/** The source sample being played, or -1 once playback has ended or is off. */
	public static int getPlayPosition() {
		synchronized (LOCK) {
			return source != null ? (int) position : -1;
		}
	}

	private static long end() { return Math.min(right, source.length); }

	private static float playSample() {
		if (position < left)
			position = left;
		if (position >= end()) {
			if (!loop || left >= end()) {
				stopPlay();
				return 0f;
			}
			position = left;
		}
		float y;
		try {
			y = playFx.next(source.at(position));
		} catch (IOException e) {
			Log.e(TAG, "playback stopped", e);
			stopPlay();
			return 0f;
		}
		position += playFx.rate();
		return clicks ? y + click(played++) : y;
	}

	private static void stopPlay() {
		close(source);
		source = null;
	}

	// ---- effects ----

	public static void selectFX(int fx) {
		synchronized (LOCK) {
			fxId = fx;
			if (source != null)
				playFx = new Fx(fx, sourcePeak);
		}
	}

	/** The parameter ordinal names its effect, so the value is kept by parameter. */
	public static void setFXParam(int fx, int param, float value) {
		synchronized (LOCK) {
			PARAMS[param] = value;
		}
	}

	// ---- working tasks ----

	public static float workingTaskProgress() { return progress; }
	public static void workingTaskAbort() { abort = true; }

	/** Writes samples [l, r) through the selected effect as a new recording. */
	public static void crop(String sourcePath, int l, int r, String rawPath, String statPath, String cachePath) {
		task(sourcePath, l, r, false, fxId, rawPath, statPath, cachePath);
	}

	/** Writes everything but samples [l, r) as a new recording. */
	public static void cut(String sourcePath, int l, int r, String rawPath, String statPath, String cachePath) {
		task(sourcePath, l, r, true, 0, rawPath, statPath, cachePath);
	}

	/**
	 * Writes the processed recording to the temp path and renews its statistics and cache. Having no
	 * device filter, the processing is a plain copy. Returns false on failure or abort.
	 */
	public static boolean postRecordProcess(String sourcePath, int mode, int length, String tempPath,
			String statPath, String cachePath) {
		// statistics and cache replace the old ones only on success
		boolean ok = task(sourcePath, 0, length, false, 0, tempPath, statPath + "tmp1", cachePath + "tmp1");
		if (ok) {
			replace(statPath + "tmp1", statPath);
			replace(cachePath + "tmp1", cachePath);
		}
		return ok;
	}

	/** Writes the statistics and waveform cache of a raw file. */
	public static void generateRecordingCache(String rawPath, String statPath, String cachePath) {
		task(rawPath, 0, Long.MAX_VALUE, false, 0, null, statPath, cachePath);
	}

	/** Exports a 16-bit PCM mono RIFF WAV file. */
	public static void rawToWav(String rawPath, String wavPath) {
		begin();
		Reader in = null;
		Sink out = null;
		boolean ok = false;
		try {
			in = new Reader(rawPath);
			out = new Sink(wavPath);
			int sr = rate, bytes = (int) (in.length * 2);
			ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			h.put("RIFF".getBytes("US-ASCII")).putInt(36 + bytes).put("WAVEfmt ".getBytes("US-ASCII"))
					.putInt(16).putShort((short) 1).putShort((short) 1).putInt(sr).putInt(sr * 2)
					.putShort((short) 2).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(bytes);
			out.out.write(h.array());
			ok = true;
			for (long i = 0; i < in.length && ok; i++) {
				float x = in.get(i);
				if (clicks)
					x += click(i);
				out.room().putShort((short) (Math.max(-1f, Math.min(1f, x)) * 32767f));
				if ((i & 4095) == 0) {
					progress = (float) i / in.length;
					ok = !abort;
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "WAV export failed", e);
			ok = false;
		}
		close(in);
		close(out);
		if (!ok)
			new File(wavPath).delete();
		progress = 1f;
	}

	/**
	 * No Vorbis encoder is served, so the stand-in writes the WAV export under the OGG path and the
	 * quality is unused.
	 */
	public static void rawToOgg(String rawPath, String oggPath, float quality) {
		rawToWav(rawPath, oggPath);
	}

	private static void begin() { abort = false; progress = 0f; }

	/**
	 * Writes source [l, r) through the effect, or all but [l, r) when dropping it, with statistics
	 * and cache. An output that does not complete is deleted; the result tells whether it did.
	 */
	private static boolean task(String sourcePath, long l, long r, boolean drop, int fx, String rawPath,
			String statPath, String cachePath) {
		begin();
		Reader in = null;
		Take out = null;
		boolean ok = false;
		try {
			in = new Reader(sourcePath);
			long n = in.length, s = Math.max(0, Math.min(l, n)), e = Math.max(s, Math.min(r, n));
			Fx effect = new Fx(fx, fx == 1 ? peak(in, s, e) : 0f);
			out = new Take(rawPath, statPath, cachePath);
			ok = !abort && (drop ? render(in, 0, s, effect, out, 0, n - e + s) && render(in, e, n, effect, out, s, n - e + s)
					: render(in, s, e, effect, out, 0, e - s));
		} catch (IOException e) {
			Log.e(TAG, "task failed on " + sourcePath, e);
		}
		close(in);
		if (out != null)
			out.close(ok);
		progress = 1f;
		return ok;
	}

	/** Writes source [s, e) through the effect; false on abort. A cache-only output renders no clicks. */
	private static boolean render(Reader in, long s, long e, Fx fx, Take out, long done, long total)
			throws IOException {
		for (double p = s; p < e; p += fx.rate()) {
			float y = fx.next(in.at(p));
			out.put(clicks && out.raw != null ? y + click(out.count) : y);
			if ((out.count & 4095) == 0) {
				progress = (float) ((done + p - s) / Math.max(1, total));
				if (abort)
					return false;
			}
		}
		return true;
	}

	private static float peak(Reader in, long s, long e) throws IOException {
		float p = 0f;
		for (long i = s; i < e && !abort; i++)
			p = Math.max(p, Math.abs(in.get(i)));
		return p;
	}

	private static float readPeak(String statPath) {
		try (BufferedReader r = new BufferedReader(new FileReader(statPath))) {
			return Float.parseFloat(r.readLine().trim().split("\\s+")[1]);
		} catch (Exception e) {
			return 0f;
		}
	}

	private static void replace(String from, String to) { new File(to).delete(); new File(from).renameTo(new File(to)); }

	private static void close(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
	}

	private static float db(float dB) { return (float) Math.pow(10.0, dB / 20.0); }

	/** The refused activation's mark: a short decaying click at the start of each second. */
	private static float click(long n) {
		int k = (int) (n % rate);
		return k < 32 ? ((k & 1) == 0 ? 0.5f : -0.5f) * (32 - k) / 32f : 0f;
	}

	/** Plain effects on one sample at a time, keyed by the effect and parameter ordinals. */
	private static final class Fx {
		private static final int N = 2048;
		final int id;
		final float gain;
		float low, env;
		float[] ring;
		int w;
		double delay;

		Fx(int id, float peak) {
			this.id = id;
			// normalise: strength blends towards the target peak, lower for music
			float target = PARAMS[1] >= 0.5f ? 0.8f : 0.98f;
			gain = id == 1 && peak > 0f ? 1f + PARAMS[0] * (target / peak - 1f) : 1f;
			if (id == 8)
				ring = new float[2 * N];
		}

		/** Source samples consumed per output sample: the naive resampling of speed up and slow down. */
		double rate() {
			return id == 6 ? 1.0 + PARAMS[9] : id == 7 ? Math.max(0.25f, PARAMS[10]) : 1.0;
		}

		float next(float x) {
			switch (id) {
			case 1: // optimize volume
				return x * gain;
			case 2: // optimize tone: balance tilts between the low and high band
				lowPass(x, PARAMS[3] >= 0.5f ? 1500f : 800f);
				return low + (x - low) * 2f * PARAMS[2];
			case 3: // cleanup: a gate below a strength-set threshold
				env = Math.max(Math.abs(x), env * 0.9995f);
				float th = PARAMS[4] * 0.05f;
				return env < th ? x * env / th : x;
			case 4: // brighten voice: lifts the highs
				lowPass(x, PARAMS[6] >= 0.5f ? 3000f : 2000f);
				return x + PARAMS[5] * (x - low);
			case 5: // smooth voice: blends towards the low-passed signal
				lowPass(x, PARAMS[8] >= 0.5f ? 5000f : 3000f);
				return x + PARAMS[7] * (low - x);
			case 8: // pitch shift: two crossfaded taps sliding along a delay line, +-1 octave
				ring[w] = x;
				double ratio = Math.pow(2.0, (PARAMS[11] - 0.5f) * 2f);
				delay = ((delay - (ratio - 1.0)) % N + N) % N;
				float g = (float) Math.pow(Math.sin(Math.PI * delay / N), 2);
				float y = tap(delay) * g + tap((delay + N / 2) % N) * (1f - g);
				w = (w + 1) % ring.length;
				return y;
			default:
				return x;
			}
		}

		private void lowPass(float x, float hz) {
			low += (float) (1.0 - Math.exp(-2.0 * Math.PI * hz / rate)) * (x - low);
		}

		private float tap(double d) {
			double p = w - d - 1.0;
			int i = (int) Math.floor(p);
			float f = (float) (p - i), a = ring[Math.floorMod(i, ring.length)];
			return a + (ring[Math.floorMod(i + 1, ring.length)] - a) * f;
		}
	}

	/** Random access to a raw file's float samples through a window; outside the file reads 0. */
	private static final class Reader implements Closeable {
		final RandomAccessFile file;
		final long length;
		final float[] window = new float[8192];
		final byte[] bytes = new byte[8192 * 4];
		long base = -1;
		int count;

		Reader(String path) throws IOException {
			file = new RandomAccessFile(path, "r");
			length = file.length() / 4;
		}

		float get(long i) throws IOException {
			if (i < 0 || i >= length)
				return 0f;
			if (i < base || i >= base + count) {
				count = (int) Math.min(window.length, length - i);
				file.seek(i * 4);
				file.readFully(bytes, 0, count * 4);
				ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(window, 0, count);
				base = i;
			}
			return window[(int) (i - base)];
		}

		/** Linear interpolation between neighbouring samples. */
		float at(double p) throws IOException {
			long i = (long) p;
			float f = (float) (p - i), a = get(i);
			return f == 0f ? a : a + (get(i + 1) - a) * f;
		}

		@Override
		public void close() throws IOException { file.close(); }
	}

	/** A buffered little-endian output file. */
	private static final class Sink implements Closeable {
		final OutputStream out;
		final ByteBuffer buf = ByteBuffer.allocate(16384).order(ByteOrder.LITTLE_ENDIAN);

		Sink(String path) throws IOException { out = new FileOutputStream(path); }

		/** The buffer, with room for the next value. */
		ByteBuffer room() throws IOException {
			if (buf.remaining() < 4) {
				out.write(buf.array(), 0, buf.position());
				buf.clear();
			}
			return buf;
		}

		@Override
		public void close() throws IOException {
			out.write(buf.array(), 0, buf.position());
			out.close();
		}
	}

	/** A recording's raw file (optional), waveform cache and statistics, written together. */
	private static final class Take {
		final Sink raw, cache;
		final String rawPath, statPath, cachePath;
		long count;
		float peak, blockPeak;

		Take(String rawPath, String statPath, String cachePath) throws IOException {
			this.rawPath = rawPath;
			this.statPath = statPath;
			this.cachePath = cachePath;
			raw = rawPath == null ? null : new Sink(rawPath);
			cache = new Sink(cachePath);
		}

		void put(float v) throws IOException {
			if (raw != null)
				raw.room().putFloat(v);
			float a = Math.abs(v);
			blockPeak = Math.max(blockPeak, a);
			peak = Math.max(peak, a);
			if (++count % 256 == 0) {
				cache.room().putFloat(blockPeak);
				blockPeak = 0f;
			}
		}

		/** Finishes the files, or deletes them when not kept. */
		void close(boolean keep) {
			try {
				if (count % 256 != 0)
					cache.room().putFloat(blockPeak);
				FileWriter stat = new FileWriter(statPath);
				stat.write(count + " " + peak + "\n");
				stat.close();
			} catch (IOException e) {
				Log.e(TAG, "statistics failed", e);
			}
			AudioCoreWrapper.close(raw);
			AudioCoreWrapper.close(cache);
			if (!keep) {
				if (rawPath != null)
					new File(rawPath).delete();
				new File(statPath).delete();
				new File(cachePath).delete();
			}
		}
	}
}
