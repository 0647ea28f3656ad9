/*
 * Result of comparing one item across the left and right sides, including items present on one
 * side only and items excluded.
 */
package com.lanravo.babbage.model;

public enum ComparisonStatus {
  IDENTICAL,
  DIFFERENT,
  LEFT_ONLY,
  RIGHT_ONLY,
  EXCLUDED
}
