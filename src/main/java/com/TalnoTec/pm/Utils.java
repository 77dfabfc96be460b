package com.TalnoTec.pm;

public class Utils {
	/**
	 * 在两个颜色之间线性插值
	 * @param receiveArrayLength 返回数组长度
	 * @param fromColor 起始颜色
	 * @param toColor 结束颜色
	 * @return 插值后的颜色数组
	 */
	public static int[] argbEvaluator(int receiveArrayLength, int fromColor, int toColor){
		int[] argbUnit={0x01000000,0x00010000,0x00000100,0x00000001};//用来提取argb各个值
		int[] color=new int[receiveArrayLength];
		// Read as unsigned, since an opaque colour is a negative int.
		long from=fromColor&0xFFFFFFFFL;long to=toColor&0xFFFFFFFFL;
		float[] argb=new float[4];
		for (int i = 0; i < 4; i++) {
			int dif=(int)(to/argbUnit[i]-from/argbUnit[i]);//两个颜色值差值
			argb[i]=(float)dif/receiveArrayLength;//单位差值
			// The remainder drops the channel just read, so the next unit sees only lower
			// channels.
			from=from%argbUnit[i];to=to%argbUnit[i];//提取最小位数并赋值
		}
		// Entry i adds step*(i+1), so fromColor is skipped and the last entry reaches toColor:
		// blue 0x00 to 0x40 over 4 gives 0x10, 0x20, 0x30, 0x40.
		for (int i = 0; i < receiveArrayLength; i++) {
			int a=(int)(argb[0]*(i+1));
			int r=(int)(argb[1]*(i+1));
			int g=(int)(argb[2]*(i+1));
			int b=(int)(argb[3]*(i+1));
			color[i]=a*argbUnit[0]+r*argbUnit[1]+g*argbUnit[2]+b*argbUnit[3]+fromColor;
		}
		return color;
	}
}
