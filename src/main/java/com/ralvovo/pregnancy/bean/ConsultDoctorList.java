/*
 * An empty class with no fields or methods, so it carries no data.
 */
package com.ralvovo.pregnancy.bean;

public class ConsultDoctorList {
}
