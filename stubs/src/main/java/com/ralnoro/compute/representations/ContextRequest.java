package com.ralnoro.compute.representations;

/** Stand-in for the compute API's context request. */
public class ContextRequest extends Request {
}
