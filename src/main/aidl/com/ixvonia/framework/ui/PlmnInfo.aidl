package com.ixvonia.framework.ui;

parcelable PlmnInfo;
