package com.dorvito.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/** The phone's microphone: a recording to a file leaves an AMR clip there when it stops (Robolectric's records nothing). */
@Implements(MediaRecorder.class)
public class DeviceMicrophone extends ShadowMediaRecorder {
	@Implementation
	@Override
	protected void stop() {
		super.stop();
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write("#!AMR\n".getBytes("US-ASCII"));
			for (int frame = 0; frame < 50; frame++) { // one second of silent AMR-NB 4.75 kbit/s frames
				out.write(new byte[] { 0x04, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
