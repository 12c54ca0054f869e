/*
 * Encodes text into a QR module matrix with ZXing's Encoder and paints it onto a bitmap of the
 * requested size. Modules are scaled to keep the matrix's aspect ratio and are centred on the
 * bitmap. Empty content, non-positive sizes or an encoding failure give null.
 */
package cn.com.obrafen.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.WriterException;

import java.util.EnumMap;
import java.util.Map;

/**
 * 描述：生成二维码的工具类
 */
public class QRCodeUtil {
    /**
     * 创建二维码位图
     *
     * @param content 二维码内容
     * @param size    位图宽/高，单位像素
     * @return Bitmap
     */
    public static Bitmap createQRCodeBitmap(String content, int size) {
        // Defaults to a square bitmap, UTF-8, a one-module margin, level L and opaque black on
        // opaque white.
        return createQRCodeBitmap(content, "UTF-8", size,
                size, 1, ErrorCorrectionLevel.L, 0xff000000, 0xffffffff);
    }

    private static Bitmap renderBitmap(ByteMatrix matrix, int bmpWidth, int bmpHeight,
                                       int margin, int colorBlack, int colorWhite) {
        int matrixWidth = matrix.getWidth();
        int matrixHeigh = matrix.getHeight();
        // margin << 1 adds one margin per side; a 21-module matrix with margin 1 gives 23.
        int matrixWidthWithMargin = matrixWidth + (margin << 1);
        int matrixHeighWithMargin = matrixHeigh + (margin << 1);

        // 最终绘制的宽高
        float realDrawWidth = 0;
        float realDrawHeigh = 0;

        // 基准线，以该基准去缩放到最终的绘制大小，值为 bmpWidth 或者 bmpHeight
        float baseLine = 0;
        // 基准线方向上含边距的矩阵边长
        int baseMatrixSize = 0;
        // 三种情况
        int flag = 0;
        // The aspect ratios are compared as exact floats. A square bitmap with a square matrix
        // takes case one and fills the whole bitmap.
        if (bmpWidth * 1f / bmpHeight == matrixWidthWithMargin * 1f / matrixHeighWithMargin) {
            // 情况一：原始等比
            flag = 1;
            realDrawWidth = bmpWidth;
            realDrawHeigh = bmpHeight;
            baseLine = bmpWidth;
            baseMatrixSize = matrixWidthWithMargin;
        } else if (bmpWidth * 1f / bmpHeight < matrixWidthWithMargin * 1f / matrixHeighWithMargin) {
            // 情况二：宽度适配
            flag = 2;
            realDrawWidth = bmpWidth;
            // The bitmap is relatively narrower, so the width is filled. For 230x300 and a 23x23
            // matrix, the draw height is 230, leaving 70 px spread above and below.
            realDrawHeigh = (float) bmpWidth / (matrixWidthWithMargin * 1f / matrixHeighWithMargin);
            baseLine = bmpWidth;
            baseMatrixSize = matrixWidthWithMargin;
        } else {
            // 情况三：高度适配
            flag = 3;
            // The bitmap is relatively wider, so the height is filled. For 300x230 and 23x23, the
            // draw width is 230, and the left and right bands are 35 px each.
            realDrawWidth = bmpHeight * (matrixWidthWithMargin * 1f / matrixHeighWithMargin);
            realDrawHeigh = bmpHeight;
            baseLine = bmpHeight;
            baseMatrixSize = matrixHeighWithMargin;
        }

        // 最终上下左右需要多余出来的边界
        int leftRightSpace = 0;
        int upBottomSpace = 0;

        switch (flag) {
            case 1:
                break;
            case 2:
                // The cast applies to the difference before halving: (300 - 230) >> 1 = 35.
                upBottomSpace = (int) (bmpHeight - realDrawHeigh) >> 1;
                break;
            case 3:
                leftRightSpace = (int) (bmpWidth - realDrawWidth) >> 1;
                break;
            default:
                break;
        }

        int tempW = 0;
        int tempH = 0;
        // Both cell dimensions come from the same baseline, so modules are square. For example,
        // 230 / 23 = 10 px per module, while 200 / 23 gives fractional cells of about 8.7 px.
        tempW = tempH = Math.round(baseLine);
        Bitmap bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The fill gives the margin and every unpainted module colorWhite; only dark modules are
        // drawn over it.
        canvas.drawColor(colorWhite);

        float rectWidth = tempW / (float) baseMatrixSize;
        float rectHeight = tempH / (float) baseMatrixSize;

        Paint paint = new Paint();
        paint.setColor(colorBlack);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < matrixHeigh; i++) {
            float mY = upBottomSpace + (margin + i) * rectHeight;
            for (int j = 0; j < matrixWidth; j++) {
                // ByteMatrix.get takes (x, y), so j is the column and i the row, and only cells
                // equal to 1 are painted.
                if (matrix.get(j, i) == 1) {
                    float mX = leftRightSpace + (margin + j) * rectWidth;
                    canvas.drawRect(mX, mY, mX + rectWidth, mY + rectHeight, paint);
                }
            }
        }
        return bitmap;
    }

    /**
     * 创建二维码位图
     *
     * @param content              二维码内容
     * @param character_set        字符集
     * @param bmpWidth             位图宽度
     * @param bmpHeight            位图高度
     * @param margin               二维码边的空白区域，一般需大于等于1
     * @param errorCorrectionLevel 纠错级别，概括正确读取的难易程序
     * @param colorBlack           自定义的黑色的色值
     * @param colorWhite           自定义的白色的色值
     * @return Bitmap
     */
    public static Bitmap createQRCodeBitmap(String content, String character_set,
                                            int bmpWidth, int bmpHeight,
                                            int margin,
                                            ErrorCorrectionLevel errorCorrectionLevel,
                                            int colorBlack, int colorWhite) {
        // 若内容为空，或要生成bitmap的宽高不合法，返回null
        if (TextUtils.isEmpty(content) || bmpWidth <= 0 || bmpHeight <= 0) {
            return null;
        }
        // A negative margin is clamped to 0.
        if (margin < 0) {
            margin = 0;
        }
        // 设置参数
        Map<EncodeHintType, Object> configMap = new EnumMap(EncodeHintType
                .class);
        // The character set hint tells the encoder how to turn the content into bytes.
        configMap.put(EncodeHintType.CHARACTER_SET, character_set);
        try {
            // Encoder.encode throws WriterException, for example when the content does not fit at
            // the chosen level, and the method then prints the stack trace and returns null.
            ByteMatrix matrix = Encoder
                    .encode(content, errorCorrectionLevel,
                            configMap).getMatrix();
            if (matrix == null) {
                return null;
            }
            return renderBitmap(matrix, bmpWidth, bmpHeight, margin, colorBlack, colorWhite);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


}
