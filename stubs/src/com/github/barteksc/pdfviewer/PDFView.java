// Stand-in for the PDF viewer library (not served by any registry here): a plain renderer that
// takes the document from a stream, checks that it is a PDF, counts its pages and shows that it is
// loaded. It draws no page content.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount = -1;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    /** Pages of the loaded document; 0 when what was loaded is no PDF, -1 before loading ends. */
    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = pageCount < 0 ? "…" : pageCount == 0 ? "ไม่สามารถเปิดเอกสารได้" : "PDF " + pageCount + " หน้า";
        canvas.drawText(text, 40, 80, paint);
    }

    public class Configurator {
        private final InputStream stream;

        Configurator(InputStream stream) {
            this.stream = stream;
        }

        public void load() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int pages = countPages(stream);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            pageCount = pages;
                            invalidate();
                        }
                    });
                }
            }).start();
        }
    }

    private static int countPages(InputStream stream) {
        if (stream == null) return 0;
        try (InputStream in = stream) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF-")) return 0;
            int pages = 0;
            for (Matcher m = PAGE.matcher(text); m.find(); ) pages++;
            return pages;
        } catch (IOException e) {
            return 0;
        }
    }
}
