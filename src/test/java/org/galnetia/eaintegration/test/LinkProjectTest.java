package org.galnetia.eaintegration.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinkProjectTest extends IdeTest {

	@Test
	public void linkAPackageToAJavaProject() throws Exception {
		openModel(copyModel("shop"));
		JavaProjects.create("shopcode", "shop/Order.java", "package shop;\npublic class Order {\n\tint id;\n\tint total() { return 0; }\n}\n");
		JavaProjects.link("shop", "shopcode");
		assertEquals("shopcode", get(() -> org.galnetia.eaintegration.views.TreeUtils.getEclipseProject(node("Order")).getProjectName()));
	}
}
