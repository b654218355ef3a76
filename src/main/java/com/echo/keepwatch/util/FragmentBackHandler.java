package com.echo.keepwatch.util;

/**
 * Fragment事件拦截设置
 */

public interface FragmentBackHandler {
    /**
     * true 拦截 则Fragment不做处理，将由业务代码中自己处理
     * false 不拦截，交由默认处理
     * @return 是否拦截返回键
     */
    boolean onBackPressed();
}
