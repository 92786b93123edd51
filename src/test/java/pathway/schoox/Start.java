/*
 * Reuses PathwayLoginTest's helpers: startServer points AppUtils.baseUrl at a fresh loopback
 * server, launch builds the launcher activity, and idle runs two seconds of posted work before the
 * window is read. NATIVE graphics mode makes drawing produce real pixels.
 */
package pathway.schoox;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Starts the app under Robolectric, its host here (mvn test -Dtest=Start): the server stand-in on a loopback
// port, then the manifest's launcher; prints the texts shown and saves the screen as target/login.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		new PathwayLoginTest().startServer();
		Activity a = PathwayLoginTest.launch(null);
		PathwayLoginTest.idle();
		View screen = a.getWindow().getDecorView();
		print(screen);
		// Uses the decor view's size after layout; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/login.png"))
		{
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/login.png");
	}

	static void print(View view)
	{
		// Depth-first, each view's own text before its children's; isShown skips texts in hidden
		// panels.
		if (view instanceof TextView && view.isShown()) System.out.println(((TextView) view).getText());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
