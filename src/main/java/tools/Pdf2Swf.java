/*
 * Runs an external converter on a fixed document to write an SWF file, then reports the outcome.
 */
package tools;

public class Pdf2Swf {

    private static String pdf = "E:\\Documents\\PM系统设备管理模块外包合同.doc";

    public static void main(String[] args) throws Exception {
        
        // 生成SWF文件 
        String cmd = "F:\\tools\\FlashPaper2.2\\FlashPrinter \"" 
                + pdf + "\" -o \"C:\\a.swf\"";
        
        Process p = Runtime.getRuntime().exec(cmd);
        // Blocks until the converter exits; only exit code 0 prints Success.
        int st = p.waitFor();
        if (st == 0) {
            System.out.println("Success");
        } 
        else System.out.println("Failure");
    }

}
