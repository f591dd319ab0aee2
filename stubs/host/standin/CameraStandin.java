// Stand-in for the phone's camera sensor. Robolectric's ShadowCamera hands an empty picture to
// takePicture; this one hands over a JPEG frame (a plain 640x480 picture, encoded on the host) as
// a camera does, after the shutter callback. Tests install it with
// @Config(shadows = CameraStandin.class), and use its frame for photos already on the phone.
package standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class CameraStandin extends ShadowCamera {
    @RealObject private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (jpeg != null) jpeg.onPictureTaken(frame(), camera);
    }

    /** A plain 640x480 picture as JPEG bytes. */
    public static byte[] frame() {
        BufferedImage frame = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(new Color(200, 120, 40));
        g.fillRect(0, 0, 640, 480);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(frame, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
