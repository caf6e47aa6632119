package hu.daltavik.lungtumourfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import hu.daltavik.lungtumourfilter.utils.FontUtility;
import hu.daltavik.lungtumourfilter.views.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Not a unit test: the start command. It starts the backend stand-in, launches the app at its
 * launcher activity as Android does, starts what the app starts, then prints the main screen's
 * texts and writes a picture of it. Its name matches none of surefire's includes; run it with
 *   mvn -B test -Dtest=RunApp [-Dpng=target/main.png]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp extends AppTestSupport {

    @Test
    public void run() throws Exception {
        MainActivity main = startApp();
        View root = main.getWindow().getDecorView();
        List<TextView> texts = FontUtility.findTextViews(main.findViewById(android.R.id.content));
        for (TextView text : texts) {
            System.out.println("MainActivity: " + text.getText());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("png", "target/main.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("RunApp: main screen -> " + out.getAbsolutePath());
    }
}
