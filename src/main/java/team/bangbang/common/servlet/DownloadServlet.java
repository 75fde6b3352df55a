/*
 * Sends a file from the directory set by file.attachment.directory, chosen by the "file" parameter
 * and offered under the optional "name" parameter, and refuses paths that lead outside that
 * directory. Subclasses can refuse or follow up a download by overriding beforeDownload and
 * afterDownload.
 */
package team.bangbang.common.servlet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import team.bangbang.common.config.Config;
import team.bangbang.common.exp.FileDownloader;
import team.bangbang.common.utility.LogicUtility;

@WebServlet(urlPatterns = { "/common/download" })
public class DownloadServlet extends HttpServlet {

	private static final long serialVersionUID = 5705266263138010543L;

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");

		String strFile = request.getParameter("file");
		String strName = request.getParameter("name");
		try {
			// A missing file parameter makes decode throw; the exception is only printed, strFile
			// stays null, and the request ends with no file sent.
			strFile = URLDecoder.decode(strFile, "utf-8"); // 解码，处理文件名中的空格
		} catch (Exception e) {
			System.out.println(e);
		}
		if (strName != null)
			strName = LogicUtility.getCNString(strName);

		// 禁止访问上级目录
		if (strFile != null && (strFile.indexOf("../") >= 0 || strFile.indexOf("..\\") >= 0)) {
			return;
		}
		try {
			// 下载之前的验证
			if (!beforeDownload(request, response)) {
				return;
			}

			String strPath = Config.getProperty("file.attachment.directory");
			if (strFile != null && strFile.trim().length() > 0) { // 如果fileName不为空.
				File baseDir = new File(strPath != null ? strPath : "").getCanonicalFile();
				File target = new File(baseDir, strFile).getCanonicalFile();
				// Path.startsWith compares whole name elements, so /data/att2/x does not count as
				// under /data/att; the base directory itself is refused too.
				if (!target.toPath().startsWith(baseDir.toPath()) || target.equals(baseDir)) {
					return;
				}
				strFile = target.getPath();

				FileDownloader.download(strFile, strName, request, response);
				afterDownload(request, response);
			}
		} catch (Exception e) {
			// 抓异常：记录下来，尚未发送时以 404（文件不存在）或 500 应答
			e.printStackTrace();
			// An error status can only be set before the response is committed, so a failure
			// partway through sending the file is only logged.
			if (!response.isCommitted()) {
				response.sendError(e instanceof FileNotFoundException ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

	// Returning false ends the request with no file and no error status.
	protected boolean beforeDownload(HttpServletRequest request, HttpServletResponse response) {
		return true;
	}

	protected void afterDownload(HttpServletRequest request, HttpServletResponse response) {
		return;
	}
}
