/*
 * Pairs each acceleration error or multipath state with a fixed int that getValue returns. Values
 * -1 to -31 mark setup, measurement and authentication failures, and 100 to 110 mark multipath
 * core states, starting with the started state.
 */
package com.android.linkboost.multi;

public enum MpAccErrorCode {
    /**
     * The values are not contiguous: -14, -15 and -27 have no constant, so a value cannot be
     * derived from ordinal().
     */
    VPN_INTERFACE_NULL_POINT(-1),

    MP_QUIC_LIBRARY_EXCEPTION(-2),

    ESTABLISH_VPN_EXCEPTION(-3),

    /**
     * 加速包名为空
     */
    INVALID_PACKAGE_NAME(-4),

    /**
     * VPN服务终止
     */
    VPN_SERVICE_DISCONNECTED(-5),

    /**
     * 测速丢包率超过设定值
     */
    ACC_CONTINUE_PACKAGE_LOSS_EXCEPTION(-6),

    /**
     * 测速出现超时率超过设定值
     */
    ACC_MAX_RTT_COUNT_EXCEPTION(-7),

    /**
     * 测速单次时延超过平均值的倍数
     */
    ACC_RTT_CONTRAST_EXCEPTION(-8),

    /**
     * 测速平均时延超出预设范围
     */
    ACC_AVG_RTT_EXCEPTION(-9),

    /**
     * 测速平均丢包率超出预设范围
     */
    ACC_AVG_PACKAGE_LOSS_EXCEPTION(-10),

    /**
     * 鉴权失败
     */
    ACC_AUTHENTICATION_FAILED(-11),

    /**
     * 鉴权超时
     */
    ACC_AUTHENTICATION_TIMEOUT(-12),

    /**
     * 鉴权过程异常（udping 开启失败）
     */
    ACC_AUTHENTICATION_EXCEPTION(-13),

    /**
     * SLA停止加速异常
     */
    SLA_NORMAL_ACC_EXCEPTION(-16),

    /**
     * 加速非法参数
     */
    ACC_ILLEGAL_PARAMETER(-17),

    SET_UP_VPN_SERVICE_FAILED(-18),

    /**
     * 建立测速服务失败
     */
    SET_UP_MEASURE_SERVIVE_FAILED(-19),

    /**
     * 没有加速节点
     */
    NO_VALID_ACCESSS_POINS(-20),

    /**
     * 帐号鉴权错误
     */
    ACCOUNT_AUTHENTICATION_ERROR(-21),

    /**
     * 用户加速未满足条件（主要是网络质量算法）
     */
    NOT_MEET_ACC_CONDITIONS(-22),

    /**
     * 非法的IP检测地址，请检查多路由配置
     */
    INVALID_SPEED_TEST_ADDRESS(-23),

    /**
     * 非法的反射对象
     */
    INVALID_REFLECT_OBJECT(-24),

    /**
     * 非法的多路代理插件
     */
    INAVLID_ACC_PROXY_PLUGIN(-25),

    /**
     * 开启测速时，没有可用的网卡
     */
    NO_CONNECTED_NETWORK_CARD(-26),

    /**
     * UDPING检测失败
     */
    ACCESS_POINT_UDPING_FAILED(-28),

    /**
     * 不支持的设备型号
     */
    UNSUPPORT_ACC_DEVICE(-29),

    /**
     * 开启测试参数异常
     */
    MEASURE_ILLEGAL_PARAMETER(-30),

    /**
     * Last negative code; the constants after it jump to 100.
     */
    ACC_HAS_CANCELLED(-31),

    /**
     * 多路OC,加速已经正常启动
     */
    MULIT_PATH_STARTED(100),

    /**
     * 多路OC运行异常(异常错误日志)
     */
    MULTI_PATH_CORE_FAILED(101),

    /**
     * 多路tun获取异常(异常错误日志)
     */
    MULTI_PATH_TUN_DEV_FAILED(102),

    /**
     * 多路核心加速IP错误(异常错误日志)
     */
    MULTI_PATH_CORE_ACC_IP_INVALID(103),

    /**
     * 多路核心加速模式错误(异常错误日志)
     */
    MULTI_PATH_CORE_ACC_MODE_INVALID(104),

    /**
     * 多路核心认证失败(异常错误日志)
     */
    MULTI_PATH_CORE_ACC_AUTH_FAILED(105),

    /**
     * 多路控制节点关闭
     */
    MULTI_PATH_CORE_ACC_CONTORLLER_CLOSE(106),

    /**
     * 多路核心加速握手超时
     */
    MULTI_PATH_CORE_ACC_HANDSHAKE_TIMEOUT(107),

    /**
     * 多路核心加速重连超时
     */
    MULTI_PATH_CORE_ACC_RECONNECT_TIMEOUT(108),

    /**
     * 多路SOCKS5代理失败
     */
    MULTI_PATH_CORE_SOCKS5_FAILED(109),

    /**
     * 达到最大网关接入数
     */
    REACHED_MAXIMUM_NUMBER_GATEWAY_ACCESSES(110);

    /**
     * The int handed to listeners; for example, GlobalFlags.startMeasure passes
     * INVALID_SPEED_TEST_ADDRESS as -23 to notifyNoPolicy. The enum offers no lookup from an int
     * back to a constant.
     */
    private final int value;

    /**
     * Enum constructors are implicitly private, so each value is fixed when its constant is
     * created.
     */
    MpAccErrorCode(final int newValue) {
        value = newValue;
    }

    public int getValue() { return value; }

}
