package com.brivetro.docvaani.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Turns the picked slide files into bitmaps: one per image and one per PDF page, in the order of
 * the Uris and of the pages, each fitted inside the given view.
 */
public class BitmapArrayUtils {

    /**
     * Never returns null; when nothing loads, the list is empty. The view is read only for its
     * size.
     */
    public static ArrayList<Bitmap> getBitmapsFromUriArrayList(Context context, ArrayList<Uri> uriArrayList, View view) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        for (Uri uri : uriArrayList) {
            // A Uri that cannot be opened is left out so the other slides still load.
            try {
                // A PDF adds one bitmap per page, so the result can hold more bitmaps than there
                // are Uris.
                if (isPdf(resolver, uri)) {
                    addPdfPages(resolver, uri, view, bitmaps);
                } else {
                    Bitmap bitmap;
                    try (InputStream stream = resolver.openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(stream);
                    }
                    // decodeStream gives null for data that is not an image, and such a Uri adds
                    // nothing.
                    if (bitmap != null) {
                        float scale = fitScale(bitmap.getWidth(), bitmap.getHeight(), view);
                        // fitScale scales up as well as down. For example, a 40x30 image in a
                        // 1000x800 view gets scale 25 and becomes 1000x750. With scale 1,
                        // including a view not yet laid out, the decoded bitmap is kept as it is.
                        bitmaps.add(scale == 1f ? bitmap : Bitmap.createScaledBitmap(bitmap,
                                Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true));
                    }
                }
            } catch (IOException | RuntimeException e) {
                Log.w("BitmapArrayUtils", "Could not load " + uri, e);
            }
        }
        return bitmaps;
    }

    private static boolean isPdf(ContentResolver resolver, Uri uri) {
        // file:// Uris have no type from the resolver, so their extension is checked as well.
        String type = resolver.getType(uri);
        String path = uri.getPath();
        return "application/pdf".equals(type) || (path != null && path.toLowerCase().endsWith(".pdf"));
    }

    private static void addPdfPages(ContentResolver resolver, Uri uri, View view, ArrayList<Bitmap> bitmaps) throws IOException {
        try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r");
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            // PdfRenderer allows only one open page at a time, so each page is closed before the
            // next one opens.
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Each page is rendered straight at the fitted size, on white, since PDF pages
                    // are transparent where nothing is drawn.
                    float scale = fitScale(page.getWidth(), page.getHeight(), view);
                    Bitmap bitmap = Bitmap.createBitmap(Math.round(page.getWidth() * scale),
                            Math.round(page.getHeight() * scale), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    bitmaps.add(bitmap);
                }
            }
        }
    }

    /**
     * The scale that fits width x height inside the view keeping the aspect ratio; 1 when the view
     * is not laid out yet.
     */
    private static float fitScale(int width, int height, View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return 1f;
        }
        // The smaller ratio wins so both sides fit. A 2000x1000 image in a 1000x800 view gives
        // min(0.5, 0.8) = 0.5, which makes it 1000x500.
        return Math.min((float) view.getWidth() / width, (float) view.getHeight() / height);
    }
}
