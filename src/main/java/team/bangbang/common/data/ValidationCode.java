package team.bangbang.common.data;

import java.io.Serializable;

import team.bangbang.common.CommonMPI;

/**
 * 验证码
 */
public final class ValidationCode {

	private ValidationCode() {
	}

	/**
	 * 生成验证码
	 * 
	 * @param length 长度
	 * @param onlyNumber 是否只有数字
	 * @return 验证码实体
	 */
	public static CodeEntity getCodeEntity(int length, boolean onlyNumber) {
		CodeEntity ce = new CodeEntity();
		ce.letter = onlyNumber ? CommonMPI.getRandomNumber(length) : CommonMPI.getRandomString(length);
		return ce;
	}

	/**
	 * 验证码实体，存放于 HttpSession 中
	 */
	public static class CodeEntity implements Serializable {
		private static final long serialVersionUID = 1L;

		/** 验证码文本 */
		public String letter = null;
	}
}
