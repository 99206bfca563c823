package com.melvabex.dualapp.mine.beans;

import com.melvabex.dualapp.extension.bean.BaseResponseBean;

/**
 * Answer of the calls that report only their outcome: sending a code, binding an account.
 */
public class CommonResultBean extends BaseResponseBean {
}
