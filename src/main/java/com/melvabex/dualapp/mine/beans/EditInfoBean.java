package com.melvabex.dualapp.mine.beans;

import com.melvabex.dualapp.extension.bean.BaseResponseBean;

/**
 * Answer of saving the edited profile.
 */
public class EditInfoBean extends BaseResponseBean {
}
