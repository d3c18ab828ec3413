/*
 * Joins the bytes of five three-letter strings into one array and prints it as text. The bytes are
 * first copied one by one into a list of boxed Byte values. That list is turned into a Byte[] and
 * then unboxed into a primitive byte[] for the String constructor. addBytes does the same kind of
 * join for two arrays directly with System.arraycopy.
 */
package com.bw.test;

import java.util.ArrayList;

public class Test {
    public static void main(String[] args) {
        ArrayList<byte[]> bytesArrayList = new ArrayList<byte[]>();
        bytesArrayList.add("aaa".getBytes());
        bytesArrayList.add("bbb".getBytes());
        bytesArrayList.add("ccc".getBytes());
        bytesArrayList.add("ddd".getBytes());
        bytesArrayList.add("eee".getBytes());

        ArrayList<Byte> byteList = new ArrayList<Byte>();
        for (int i = 0; i < bytesArrayList.size(); i++) {
            byte[] y = bytesArrayList.get(i);
            for(int j=0;j<y.length;j++){
                byteList.add(y[j]);
            }
        }

        /**
         * 算出数组的总长度
         */
        int len=0;
        // Five 3-byte strings give len = 15, which matches byteList.size().
        for (int i = 0; i < bytesArrayList.size(); i++) {
            len = len + bytesArrayList.get(i).length;
        }
        /**
         * 声明一个所有byte 的字节数组
         */
        byte[] allbytes = new byte[len];

        /**
         * 把数组转换为封装类型数组
         */
        Byte[] res = new Byte[byteList.size()];
        // res already has exactly the list's size, so toArray fills it in place and does not
        // allocate a new array.
        res = byteList.toArray(res);

        /**
         * 封装类型转换基生源byte 否则报错
         */
        byte[] bytes = new byte[res.length];
        for (int i = 0; i < res.length; i++) {
            // Each Byte is auto-unboxed here; String(byte[]) cannot take a Byte[].
            bytes[i] = res[i];
        }

        /**
         * 测试验证
         */
        allbytes = bytes;
        // Uses the platform default charset and prints "aaabbbcccdddeee".
        String str = new String(allbytes);

        System.out.println(str);
    }

    /**
     * Neither input may be null. data2 starts at offset data1.length, so two 3-byte inputs give a
     * 6-byte result.
     */
    public static byte[] addBytes(byte[] data1, byte[] data2){
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        System.arraycopy(data2, 0, data3, data1.length, data2.length);
        return data3;

    }
}
