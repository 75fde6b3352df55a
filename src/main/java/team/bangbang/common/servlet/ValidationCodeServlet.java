/*
 * Generates a new JPEG verification image on every request. A random code of `length` characters
 * comes from ValidationCode and is stored for later checking. The code is then drawn one character
 * at a time over a background with optional noise dots, warped by shear, and streamed out. Request
 * parameters set font size, padding, noise, colours, winding and digits-only mode, and size inputs
 * are clamped so the image stays bounded. The code is stored either against the SSO token or in
 * the HTTP session, so whatever verifies it must read from the same place.
 */
package team.bangbang.common.servlet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import team.bangbang.common.config.Constants;
import team.bangbang.common.data.ValidationCode;
import team.bangbang.common.utility.LogicUtility;
import team.bangbang.sso.SSOContext;
import team.bangbang.sso.TokenBinder;

/**
 * 生成一个包含随机字符的图片，用于登录时验证
 */

@WebServlet(urlPatterns = "/common/validationCode", initParams = @WebInitParam(name = "length", value = "4"))
public class ValidationCodeServlet extends HttpServlet {

    private static final long serialVersionUID = -4752126881820789772L;

    /**
     * Font families picked at random, one per drawn character.
     */
    private static final String[] fonts = { "Arial", "Georgia", "Times New Roman", "Blue", "Yellow" };

    /**
     * Number of code characters. It is static, so every request shares it. init overwrites it from
     * the "length" init parameter, which the annotation sets to 4, and it drives both the code
     * length and the image size.
     */
    private static int length = 5;

    /**
     * Upper bounds for the fontSize and padding request parameters, which keep the image size
     * bounded.
     */
    private static final int MAX_FONT_SIZE = 200;

    private static final int MAX_PADDING = 100;

    @Override
    public void init(ServletConfig config) {
        // The 4 passed here is the fallback value handed to LogicUtility.parseInt for the init
        // parameter.
        length = LogicUtility.parseInt(config.getInitParameter("length"), 4);
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        int fontSize = LogicUtility.parseInt(request.getParameter("fontSize"), 30); // [Integer] 字符大小
        // Clamped to 1..200; a request asking for 500 gets 200.
        fontSize = Math.max(1, Math.min(fontSize, MAX_FONT_SIZE));
        int padding = LogicUtility.parseInt(request.getParameter("padding"), 0); // [Integer] 文字左右边距
        padding = Math.max(0, Math.min(padding, MAX_PADDING));
        // Noise is on unless the parameter is exactly "false" in any case, so a missing parameter
        // means true; onlyNumber below follows the same rule.
        boolean chaos = !"false".equalsIgnoreCase(request.getParameter("chaos")); // [Boolean] 是否显示干扰点
        String temp = request.getParameter("chaosColor");
        Color chaosColor = LogicUtility.parseColor(temp, Color.lightGray); // [Color] 干扰点颜色
        temp = request.getParameter("background");
        Color background = LogicUtility.parseColor(temp, Color.white); // [Color] 背景颜色
        temp = request.getParameter("winding"); // [Double] 弯曲度：0~2π
        double winding = LogicUtility.parseDouble(temp, 2 * Math.PI);

        boolean onlyNumber = !"false".equalsIgnoreCase(request.getParameter("onlyNumber")); // [Boolean] 是否数字
        ValidationCode.CodeEntity ce = ValidationCode.getCodeEntity(length, onlyNumber); // 获取随机字符
        // The code is stored before any drawing happens, so it is recorded even if writing the
        // image fails later.
        saveCode(request, ce); // 记录字符供检查用
        String code = ce.letter;
        // With the defaults (length 4, fontSize 30, padding 0), width = 4*30+0+4 = 124 and height
        // = 30+0+4+4 = 38.
        int width = length * (fontSize + padding) + padding + 4; // 根据字符数量和大小确定图片宽
        int height = fontSize + 2 * padding + 4 + length; // 根据字符大小确定图片高

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(background); // 设置背景
        g.fillRect(0, 0, width, height);

        Random random = new Random();
        if (chaos) { // 干扰
            int c = length * 10;
            for (int i = 0; i < c; i++) {
                int x = random.nextInt(width);
                int y = random.nextInt(height);
                g.setColor(chaosColor);
                // A 1x1 drawRect outlines a 2x2 pixel block, so each of the length*10 dots covers
                // up to four pixels.
                g.drawRect(x, y, 1, 1);
            }
        }

        int fHeight = (int) (fontSize / 1.5); // 字符高
        // For fontSize 30, fHeight = 20 and vMiddle = 38/2 + 10 = 29, which is the text baseline.
        int vMiddle = height / 2 + fHeight / 2; // 基线垂直位置

        for (int i = 0; i < length; i++) {
            int findex = random.nextInt(fonts.length);
            Font font = new Font(fonts[findex], Font.BOLD, fontSize);
            g.setFont(font); // 设置字体
            // For i = 0 and fontSize 30, left = 0 + 0 + (30-20)/2 = 5; each later character moves
            // right by fontSize+padding.
            int left = i * (fontSize + padding) + padding + (fontSize - fHeight) / 2;
            // Even-indexed characters sit length/2 pixels above the baseline and odd ones the same
            // amount below; with length 4 that gives 27 and 31.
            int top = (i % 2) == 0 ? vMiddle - length / 2 : vMiddle + length / 2;
            g.setColor(getRandomColor(10 + i, 120 - i));
            g.drawString(String.valueOf(code.charAt(i)), left, top);
        }

        // Runs after the text and dots are drawn, so the warp bends both.
        shear(g, width, height, background, winding); // 混淆图像
        g.dispose();

        // These headers stop caching, so each load fetches a new image and a new stored code.
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", 0);
        response.setContentType("image/jpeg");

        ImageIO.write(image, "jpg", response.getOutputStream());
        response.getOutputStream().close();
    }

    /**
     * 保存校验码
     * 
     * @param request 请求
     * @param ce 校验码
     */
    private void saveCode(HttpServletRequest request, ValidationCode.CodeEntity ce) {
        // A non-blank SSO token stores only the letters, keyed by that token; otherwise a session
        // is created if needed and the whole CodeEntity is put under
        // Constants.KEY_VALIDATION_CODE.
        String token = SSOContext.getToken();
        if (token != null && token.trim().length() > 0) {
            TokenBinder.saveValidationCode(token, ce.letter);
        } else {
            request.getSession(true).setAttribute(Constants.KEY_VALIDATION_CODE, ce);
        }
    }

    private Color getRandomColor(int start, int end) {
        Random random = new Random();
        if (start > 255) start = 255;
        if (end > 255) end = 255;
        int range = Math.abs(end - start);
        // Each channel is start + nextInt(|end-start|); for (10, 120) every channel falls in
        // 10..119, giving dark text on a light background.
        int r = start + random.nextInt(range);
        int g = start + random.nextInt(range);
        int b = start + random.nextInt(range);
        return new Color(r, g, b);
    }

    private void shear(Graphics g, int width, int height, Color background, double winding) {
        Random random = new Random();
        int period = random.nextInt(2);

        boolean borderGap = true;
        int frames = 1;
        int phase = random.nextInt(2);

        // Each row is copied sideways by its offset d, and the strip it leaves is repainted with
        // the background so copied pixels do not smear.
        for (int i = 0; i < height; i++) {
            double d = (double) (period >> 1) * Math.sin((double) i / (double) period + (winding * phase) / frames);
            g.copyArea(0, i, width, 1, (int) d, 0);
            if (borderGap) {
                g.setColor(background);
                g.drawLine((int) d, i, 0, i);
                g.drawLine((int) d + width, i, width, i);
            }
        }

        // The column pass uses amplitude period>>1 with phase offset winding*3/20. With period 10
        // and the default winding 2π, each column moves vertically by up to 5 pixels along a sine
        // of wavelength about 63 columns, offset by about 0.94 rad.
        period = random.nextInt(16);
        frames = 20;
        phase = 3;
        for (int i = 0; i < width; i++) {
            double d = (double) (period >> 1) * Math.sin((double) i / (double) period + (winding * phase) / frames);
            g.copyArea(i, 0, 1, height, 0, (int) d);
            if (borderGap) {
                g.setColor(background);
                g.drawLine(i, (int) d, i, 0);
                g.drawLine(i, (int) d + height, i, height);
            }
        }

    }
}
