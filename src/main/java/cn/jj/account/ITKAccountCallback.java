package cn.jj.account;

import cn.jj.router.IGeneralCallback;

/**
 * 账户信息回调函数
 */
public interface ITKAccountCallback extends IGeneralCallback {

}
