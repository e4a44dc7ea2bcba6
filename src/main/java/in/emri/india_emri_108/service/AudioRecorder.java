/*
 * Starts one recording per call into a file named by the current time in milliseconds. Failures to
 * prepare or start are printed and swallowed, leaving no recording running.
 */
package in.emri.india_emri_108.service;

import android.media.MediaRecorder;
import android.os.Environment;

import in.emri.india_emri_108.pojo.MitraLog;

import java.io.File;

/**
 * Records the microphone into a new file under external storage's AUDIO_RECORDER_FOLDER.
 */
public class AudioRecorder {

	private MediaRecorder recorder;

	public void startAudioRecording() {
		File folder = new File(Environment.getExternalStorageDirectory().getPath(), "AUDIO_RECORDER_FOLDER");
		folder.mkdirs();
		String file = folder.getAbsolutePath() + "/" + System.currentTimeMillis() + ".3gp";
		recorder = new MediaRecorder();
		// MediaRecorder needs source, then format, then encoder, then output file, and prepare
		// before start; any other order throws IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file);
		try {
			recorder.prepare();
			recorder.start();
			MitraLog.i("MITRA", "recording to " + file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
