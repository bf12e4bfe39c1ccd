package com.valmerix.datamodels;

import java.util.List;

/**
 * getRecommendations: documents and tests suggested to the learner. Either list may be absent.
 */
public class Recommendation {
	private List<Content> content;
	private List<Test> test;

	public List<Content> getContent() {
		return content;
	}

	public List<Test> getTest() {
		return test;
	}
}
