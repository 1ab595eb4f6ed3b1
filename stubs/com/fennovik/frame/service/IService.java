/*
 * Stand-in for the fennovik framework's service interface, which can't be had.
 */
package com.fennovik.frame.service;

import com.fennovik.frame.dao.DaoResult;
import com.fennovik.frame.service.model.GenericServiceRequest;

public interface IService {

	DaoResult doService(GenericServiceRequest request, int type);
}
