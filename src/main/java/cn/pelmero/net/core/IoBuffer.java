package cn.pelmero.net.core;

/**
 * 输入缓冲区，用于读取数据。
 */
public interface IoBuffer {

    /**
     * 是否依然可以提供更多的数据
     */
    boolean hasRemaining();

    /**
     * 还剩多少字节数据未读
     */
    int remaining();

    int getByte();

    int getShort();

    int getInt();

    long getLong();

    void getBytes(byte[] b);

    /**
     * 从缓冲区获取'len'字节数据到'b'数组的'off'开始的位置。
     *
     * @param b   目标数组
     * @param off 从目标数组的off位置开始(>=0)
     * @param len 要获取字节数据的个数(>=0)
     */
    void getBytes(byte[] b, int off, int len);

}
